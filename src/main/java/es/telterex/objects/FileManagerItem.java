package es.telterex.objects;

/**
 * A file or folder shown in the file browsers. path is absolute.
 */
public class FileManagerItem {

	private String filename;
	private String path;
	private boolean directory;

	public FileManagerItem(String filename, String path, boolean directory) {
		this.filename = filename;
		this.path = path;
		this.directory = directory;
	}

	public String getFilename() {
		return filename;
	}

	public String getPath() {
		return path;
	}

	public boolean isDirectory() {
		return directory;
	}

}
