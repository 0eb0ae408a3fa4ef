package es.telterex.database_objects;

/**
 * Domain object to interact with the map cache items table on the database
 */
public class DboMapCacheItem {
	private int cdKey;
	private String dsUrl;
	/**
	 * The whole cached JSON is held as one String, with no validation or size limit here.
	 */
	private String dsJsonCache;
	/**
	 * Foreign-key ids are 0 when unset, and nothing here checks that the rows they point to exist.
	 */
	private int cdFkMapServer;
	private int cdFkFolder;
	/**
	 * @return the cdKey
	 */
	public int getCdKey() {
		return cdKey;
	}
	/**
	 * @param cdKey the cdKey to set
	 */
	public void setCdKey(int cdKey) {
		this.cdKey = cdKey;
	}
	/**
	 * @return the dsUrl
	 */
	public String getDsUrl() {
		return dsUrl;
	}
	/**
	 * @param dsUrl the dsUrl to set
	 */
	public void setDsUrl(String dsUrl) {
		this.dsUrl = dsUrl;
	}
	/**
	 * @return the dsJsonCache
	 */
	public String getDsJsonCache() {
		return dsJsonCache;
	}
	/**
	 * @param dsJsonCache the dsJsonCache to set
	 */
	public void setDsJsonCache(String dsJsonCache) {
		this.dsJsonCache = dsJsonCache;
	}
	/**
	 * @return the cdFkMapServer
	 */
	public int getCdFkMapServer() {
		return cdFkMapServer;
	}
	/**
	 * @param cdFkMapServer the cdFkMapServer to set
	 */
	public void setCdFkMapServer(int cdFkMapServer) {
		this.cdFkMapServer = cdFkMapServer;
	}
	/**
	 * @return the cdFkFolder
	 */
	public int getCdFkFolder() {
		return cdFkFolder;
	}
	/**
	 * @param cdFkFolder the cdFkFolder to set
	 */
	public void setCdFkFolder(int cdFkFolder) {
		this.cdFkFolder = cdFkFolder;
	}
	
	

}
