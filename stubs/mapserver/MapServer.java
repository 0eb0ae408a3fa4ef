// Stands in for the app's ArcGIS map server: serves the ArcGIS REST JSON of the services defined in a folder.
package mapserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Folder layout: <folder>/<catalogue folder>/<service>.properties (root services directly in <folder>).
 * Keys: mapName, serviceDescription, description, initialExtent and fullExtent ("xmin,ymin,xmax,ymax"), wkid,
 * title, author, comments, subject, keywords, layers ("name|name", ids from 0) and, per layer id,
 * legend.<id> ("label:RRGGBB;label:RRGGBB").
 */
public class MapServer
{
	private static final String BASE = "/gis/rest/services";
	private static final double VERSION = 10.22;
	private static final int SWATCH = 20;

	private final HttpServer server;
	private final File folder;

	private MapServer(int port, File folder) throws IOException
	{
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static MapServer start(int port, File folder) throws IOException
	{
		System.setProperty("java.awt.headless", "true");
		return new MapServer(port, folder);
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		MapServer mapServer = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("http://127.0.0.1:" + mapServer.getPort() + BASE);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		Object json = null;
		// Only a GET with f=json is answered here. Anything else, including f=pjson or the HTML
		// view that ArcGIS serves by default, gets a 404 with an empty body.
		if (exchange.getRequestMethod().equals("GET") && ("&" + exchange.getRequestURI().getQuery() + "&").contains("&f=json&")
				&& (path + "/").startsWith(BASE + "/"))
			json = answer(path.substring(BASE.length()).replaceAll("^/+|/+$", ""));
		byte[] body = json == null ? new byte[0] : new GsonBuilder().disableHtmlEscaping().create().toJson(json).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(json == null ? 404 : 200, json == null ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private Object answer(String rest) throws IOException
	{
		String[] p = rest.isEmpty() ? new String[0] : rest.split("/");
		int n = p.length;
		if (n <= 1)
		{
			File dir = n == 0 ? folder : new File(folder, p[0]);
			if (!dir.isDirectory())
				return null;
			List<Object> services = new ArrayList<>();
			for (String service : names(dir, false))
				services.add(map("name", (n == 0 ? "" : p[0] + "/") + service, "type", "MapServer"));
			return map("currentVersion", VERSION, "folders", names(dir, true), "services", services);
		}
		boolean legend = p[n - 1].equals("legend");
		int s = legend ? n - 2 : n - 1;
		if (s < 1 || s > 2 || !p[s].equals("MapServer"))
			return null;
		File file = new File(folder, String.join("/", Arrays.copyOf(p, s)) + ".properties");
		if (!file.isFile())
			return null;
		Properties d = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
		{
			d.load(reader);
		}
		String[] layerNames = d.getProperty("layers").split("\\|");
		List<Object> layers = new ArrayList<>();
		for (int i = 0; i < layerNames.length; i++)
			layers.add(legend ? map("layerId", i, "layerName", layerNames[i], "legend", legend(d.getProperty("legend." + i)))
					: map("id", i, "name", layerNames[i]));
		if (legend)
			return map("layers", layers);
		// The service description carries only these fields, a small subset of what ArcGIS returns
		// for a MapServer resource.
		return map("currentVersion", VERSION, "mapName", d.getProperty("mapName"),
				"serviceDescription", d.getProperty("serviceDescription"), "description", d.getProperty("description"),
				"initialExtent", extent(d.getProperty("initialExtent"), d), "fullExtent", extent(d.getProperty("fullExtent"), d),
				"documentInfo", map("Title", d.getProperty("title"), "Author", d.getProperty("author"),
						"Comments", d.getProperty("comments"), "Subject", d.getProperty("subject"), "Keywords", d.getProperty("keywords")),
				"layers", layers);
	}

	private static List<String> names(File dir, boolean folders)
	{
		List<String> names = new ArrayList<>();
		for (File f : dir.listFiles())
			if (folders ? f.isDirectory() : f.getName().endsWith(".properties"))
				names.add(f.getName().replace(".properties", ""));
		Collections.sort(names);
		return names;
	}

	private static Object extent(String extent, Properties d)
	{
		String[] v = extent.split(",");
		return map("xmin", Double.parseDouble(v[0].trim()), "ymin", Double.parseDouble(v[1].trim()),
				"xmax", Double.parseDouble(v[2].trim()), "ymax", Double.parseDouble(v[3].trim()),
				"spatialReference", map("wkid", Integer.parseInt(d.getProperty("wkid").trim())));
	}

	private static List<Object> legend(String entries) throws IOException
	{
		List<Object> legend = new ArrayList<>();
		for (String entry : entries.split(";"))
		{
			int c = entry.lastIndexOf(':');
			int rgb = Integer.parseInt(entry.substring(c + 1).trim(), 16);
			BufferedImage image = new BufferedImage(SWATCH, SWATCH, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < SWATCH; x++)
				for (int y = 0; y < SWATCH; y++)
					image.setRGB(x, y, rgb);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			// Each legend swatch is a plain square of one colour, where ArcGIS renders the layer's
			// actual symbol.
			legend.add(map("label", entry.substring(0, c).trim(), "contentType", "image/png",
					"imageData", Base64.getEncoder().encodeToString(png.toByteArray()), "width", SWATCH, "height", SWATCH));
		}
		return legend;
	}

	private static Map<String, Object> map(Object... keysAndValues)
	{
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}
}
