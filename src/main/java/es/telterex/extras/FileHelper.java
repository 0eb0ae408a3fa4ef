/*
 * Builds and creates the folder tree the app keeps on external storage, and names the tile package
 * files stored there. Every path getter starts from getApplicationPath, a folder named after the
 * package, and adds one level at a time with mkdir, so each call creates a missing parent before
 * its child. Basemaps go under cache/basemap/<type>, primary maps under cache/primary and imports
 * under import_ops. copyFile copies a file into a target folder, and the two filename builders
 * give the names used inside those folders.
 */
package es.telterex.extras;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("DefaultLocale")
public class FileHelper {

	public enum BasemapType {
		TOPO,IMAGE,STREETS;
	}
	
	/**
	 * The returned text is both the folder name under cache/basemap and the file name prefix, so
	 * TOPO gives "topo".
	 */
	private static String translateBasemapTypeToString(BasemapType basemapType){
		String typeString = null;
		switch (basemapType) {
		case TOPO:
			typeString = "topo";
			break;
		case IMAGE:
			typeString = "image";
			break;
		case STREETS:
			typeString = "streets";
			break;
		}
		return typeString;
	}
	
	public static String getApplicationPath(Context context){
		// mkdir creates only this one level, whose parent is the external storage root.
		File cacheFolder = new File(Environment.getExternalStorageDirectory(),context.getPackageName());
		if (!cacheFolder.exists()) 
			cacheFolder.mkdir();
		return cacheFolder.getAbsolutePath();
	}
	
	private static String getCachePath(Context context){
		File cacheFolder = new File(getApplicationPath(context),"cache");
		if (!cacheFolder.exists()) 
			cacheFolder.mkdir();
		return cacheFolder.getAbsolutePath();
	}

    public static String getImportCachePath(Context context){
        File cacheFolder = new File(getApplicationPath(context),"import_ops");
        if (!cacheFolder.exists())
            cacheFolder.mkdir();
        return cacheFolder.getAbsolutePath();
    }

	/**
	 * Creates cache, then basemap, then the type folder, in that order, because each mkdir needs
	 * its parent; for STREETS the path ends in cache/basemap/streets.
	 */
	public static String getBasemapCachePath(Context context, BasemapType basemapType){
		File basemapsCacheFolder = new File(getCachePath(context),"basemap");
		if (!basemapsCacheFolder.exists()) 
			basemapsCacheFolder.mkdir();
		
		File cacheFolder = new File(basemapsCacheFolder.getAbsolutePath(),translateBasemapTypeToString(basemapType));
		if (!cacheFolder.exists()) 
			cacheFolder.mkdir();
		return cacheFolder.getAbsolutePath();
	}
	
	public static String getPrimaryCachePath(Context context){
		File cacheFolder = new File(getCachePath(context),"primary");
		if (!cacheFolder.exists()) 
			cacheFolder.mkdir();
		return cacheFolder.getAbsolutePath();
	}
	
	public static File copyFile(String inputFilePath, String targetPath, String fileName) {
		File destFilePath = null;
		InputStream inputStream = null;
		OutputStream out = null;
		File inputFile = new File(inputFilePath);
		destFilePath = new File(targetPath, fileName);
		try {
			// Unlike the path getters, mkdirs creates every missing level of the target folder
			// before the output stream opens the file in it.
			File checkPath = new File(destFilePath.getParent());
			if (!checkPath.exists()) {
				checkPath.mkdirs();
			}
			inputStream = new FileInputStream(inputFile);
			out = new FileOutputStream(destFilePath);

			// Copies in 1 KB chunks and writes only the count just read, so a short last chunk
			// adds no stale bytes.
			byte[] buffer = new byte[1024];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			inputStream.close();
			out.flush();
			out.close();
			inputStream = null;
			out = null;
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			return destFilePath;
		} catch (Exception e) {
			e.printStackTrace();
			return destFilePath;
		} finally {
			// Streams a failure above left open are closed here; a finished copy set them to null.
			try {
				if (inputStream != null) inputStream.close();
				if (out != null) out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return destFilePath;
	}
	
	/**
	 * For IMAGE and map code 7 this gives "image_7.tpk"; the class-level DefaultLocale suppression
	 * covers this format, which uses the device locale.
	 */
	public static String getFilenameForBasemap(BasemapType type, int cdMapa){
		return String.format("%s_%d.tpk", translateBasemapTypeToString(type),cdMapa);
	}
	
	public static String getFilenameForPrimary(int cdMapa){
		return String.format("primary_%d.tpk",cdMapa);
	}
}
