/*
 * Holds the database name, the schema version, and the table and column names used to build
 * statements against the local SQLite store. Each table constant is followed by its column
 * constants, which managers such as DbManagerCacheMapServer pass to ContentValues and query calls.
 * The strings must match the names created by the asset SQL scripts that AppSQLiteHelper runs, or
 * inserts and queries fail on unknown tables or columns.
 */
package es.telterex.database;

public class DbConstants 
{
	/**
	 * SQLiteOpenHelper uses this as the database file name, so changing it opens a different,
	 * empty database instead of renaming the existing one.
	 */
	public static final String DATABASE_NAME = "IGMEDMOV";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database: a new database runs
	 * onCreate with the create script, and a stored version below 2 runs onUpgrade with the update
	 * script, so changes meant for installed copies need this number raised.
	 */
	public static final int DATABASE_VERSION = 2;
	
	// Tabla de cache_mapserver
	public static final String TABLE_CACHE_MAPSERVER = "IGME_CACHE_MAPSERVER";
		/**
		 * Update and delete in DbManagerCacheMapServer match rows on this column; insert leaves it
		 * out and stores the value SQLite returns as the item key.
		 */
		public static final String TABLE_CACHE_MAPSERVER_COLUMN_CD_MAPSERVER = "CD_MAPSERVER";
		public static final String TABLE_CACHE_MAPSERVER_COLUMN_DS_URL = "DS_URL";
		/**
		 * Holds the text taken from the item's getDsJsonCache value.
		 */
		public static final String TABLE_CACHE_MAPSERVER_COLUMN_DS_JSON_REST = "DS_JSON_REST";
		
	// Tabla de estacionamiento
	public static final String TABLE_ESTACIONAMIENTO = "IGME_ESTACIONAMIENTO";
		/**
		 * The same name CD_ESTACIONAMIENTO is reused by the photo, sketch and answer tables below.
		 */
		public static final String TABLE_ESTACIONAMIENTO_COLUMN_CD_ESTACIONAMIENTO = "CD_ESTACIONAMIENTO";
		public static final String TABLE_ESTACIONAMIENTO_COLUMN_CD_FORMULARIO = "CD_FORMULARIO";
		/**
		 * The same name is used by the coordinate system catalog and the POI table.
		 */
		public static final String TABLE_ESTACIONAMIENTO_COLUMN_CD_SISTEMA_COORDENADAS = "CD_SISTEMA_COORDENADAS";	
		public static final String TABLE_ESTACIONAMIENTO_COLUMN_COORDS_X = "COORDS_X";
		public static final String TABLE_ESTACIONAMIENTO_COLUMN_COORDS_Y = "COORDS_Y";
		public static final String TABLE_ESTACIONAMIENTO_COLUMN_COORDS_Z = "COORDS_Z";
		public static final String TABLE_ESTACIONAMIENTO_COLUMN_FC_ESTACIONAMIENTO = "FC_ESTACIONAMIENTO";
		public static final String TABLE_ESTACIONAMIENTO_COLUMN_NM_ERROR = "NM_ERROR";
		
	// Tabla de fotos por estacionamiento
	public static final String TABLE_FOTO = "IGME_FOTO_ESTACIONAMIENTO";
		public static final String TABLE_FOTO_COLUMN_CD_FOTO = "CD_FOTO";
		/**
		 * Column constants hold bare names with no table prefix, so a query joining two tables
		 * that share a name, such as this one and the stationing table, has to qualify it with the
		 * table name.
		 */
		public static final String TABLE_FOTO_COLUMN_CD_ESTACIONAMIENTO = "CD_ESTACIONAMIENTO";
		/**
		 * DS_URL is also the name used in the cache, sketch and map tables.
		 */
		public static final String TABLE_FOTO_COLUMN_DS_URL = "DS_URL";
		public static final String TABLE_FOTO_COLUMN_DS_DESCRIPCION = "DS_DESCRIPCION";
		
	// Tabla de croquis por estacionamiento
	public static final String TABLE_CROQUIS = "IGME_CROQUIS_ESTACIONAMIENTO";
		public static final String TABLE_CROQUIS_COLUMN_CD_CROQUIS = "CD_CROQUIS";
		public static final String TABLE_CROQUIS_COLUMN_CD_ESTACIONAMIENTO = "CD_ESTACIONAMIENTO";
		public static final String TABLE_CROQUIS_COLUMN_DS_URL = "DS_URL";
		public static final String TABLE_CROQUIS_COLUMN_DS_DESCRIPCION = "DS_DESCRIPCION";
		
	// Tabla de tracks
	public static final String TABLE_TRACK = "IGME_TRACK";
		/**
		 * The POI table reuses this name in its own CD_TRACK column.
		 */
		public static final String TABLE_TRACK_COLUMN_CD_TRACK = "CD_TRACK";
		public static final String TABLE_TRACK_COLUMN_FC_INICIO = "FC_INICIO";
		public static final String TABLE_TRACK_COLUMN_FC_FIN = "FC_FIN";	
		public static final String TABLE_TRACK_COLUMN_DS_TRACK = "DS_TRACK";
			
	// Tabla de POI	
	public static final String TABLE_TRACK_POI = "IGME_TRACK_POI";
		public static final String TABLE_TRACK_POI_COLUMN_CD_POI = "CD_POI";
		public static final String TABLE_TRACK_POI_COLUMN_CD_TRACK = "CD_TRACK";
		public static final String TABLE_TRACK_POI_COLUMN_CD_SISTEMA_COORDENADAS = "CD_SISTEMA_COORDENADAS";
		public static final String TABLE_TRACK_POI_COLUMN_COORDS_X = "COORDS_X";
		public static final String TABLE_TRACK_POI_COLUMN_COORDS_Y = "COORDS_Y";
		public static final String TABLE_TRACK_POI_COLUMN_COORDS_Z = "COORDS_Z";
		public static final String TABLE_TRACK_POI_COLUMN_FC_REGISTRO = "FC_REGISTRO";
	
	// Tabla de catálogo de sistemas de coordenadas
	public static final String TABLE_SISTEMA_COORDENADAS = "IGME_CAT_SISTEMA_COORDENADAS";
		/**
		 * Same name as the coordinate columns in the stationing and POI tables.
		 */
		public static final String TABLE_SISTEMA_COORDENADAS_COLUMN_CD_SISTEMA_COORDENADAS = "CD_SISTEMA_COORDENADAS";
		public static final String TABLE_SISTEMA_COORDENADAS_COLUMN_WKID = "WKID";
		public static final String TABLE_SISTEMA_COORDENADAS_COLUMN_DS_SISTEMA_COORDENADAS = "DS_SISTEMA_COORDENADAS";
	
	// Tabla de definición de mapa	
	public static final String TABLE_MAPA = "IGME_MAPA";
		public static final String TABLE_MAPA_COLUMN_CD_MAPA = "CD_MAPA";
		public static final String TABLE_MAPA_COLUMN_NM_SIZE = "NM_SIZE";
		public static final String TABLE_MAPA_COLUMN_DS_BASEMAP_CACHE_IMAGE = "DS_BASEMAP_CACHE_IMAGE";
		public static final String TABLE_MAPA_COLUMN_DS_BASEMAP_CACHE_STREETS = "DS_BASEMAP_CACHE_STREETS";
		public static final String TABLE_MAPA_COLUMN_DS_BASEMAP_CACHE_TOPO = "DS_BASEMAP_CACHE_TOPO";
		public static final String TABLE_MAPA_COLUMN_CENTER_LAT = "CENTER_LAT";
		public static final String TABLE_MAPA_COLUMN_CENTER_LNG = "CENTER_LNG";
		public static final String TABLE_MAPA_COLUMN_CENTER_ZOOM = "CENTER_ZOOM";
		public static final String TABLE_MAPA_COLUMN_DS_URL = "DS_URL";
		public static final String TABLE_MAPA_COLUMN_DS_PRIMARY_CACHE = "DS_PRIMARY_CACHE";
		public static final String TABLE_MAPA_COLUMN_DS_MAPA = "DS_MAPA";
		public static final String TABLE_MAPA_COLUMN_DS_DESCRIPCION = "DS_DESCRIPCION";
		
	// Tabla de catálogo de tipos de campo
	public static final String TABLE_CAT_TIPO_CAMPO = "IGME_CAT_TIPO_CAMPO";
		public static final String TABLE_CAT_TIPO_CAMPO_COLUMN_CD_TIPO_CAMPO = "CD_TIPO_CAMPO";
		public static final String TABLE_CAT_TIPO_CAMPO_COLUMN_DS_TIPO_CAMPO = "DS_TIPO_CAMPO";
		
	// Tabla de formularios de estacionamiento
	public static final String TABLE_FORMULARIO = "IGME_FORMULARIO";
		/**
		 * The stationing, field and answer tables each carry a column of this same name.
		 */
		public static final String TABLE_FORMULARIO_COLUMN_CD_FORMULARIO = "CD_FORMULARIO";
		public static final String TABLE_FORMULARIO_COLUMN_FC_ALTA = "FC_ALTA";
		
	// Tabla de campos por formulario de estacionamiento
	public static final String TABLE_CAMPO = "IGME_CAMPO";
		public static final String TABLE_CAMPO_COLUMN_CD_CAMPO = "CD_CAMPO";
		public static final String TABLE_CAMPO_COLUMN_CD_FORMULARIO = "CD_FORMULARIO";
		/**
		 * Same name as the key of the field type catalog table.
		 */
		public static final String TABLE_CAMPO_COLUMN_CD_TIPO_CAMPO = "CD_TIPO_CAMPO";
		public static final String TABLE_CAMPO_COLUMN_DS_CLAVE = "DS_CLAVE";
		public static final String TABLE_CAMPO_COLUMN_DS_LABEL = "DS_LABEL";
		public static final String TABLE_CAMPO_COLUMN_NM_ORDEN = "NM_ORDEN";
		public static final String TABLE_CAMPO_COLUMN_IS_REQUERIDO = "IS_REQUERIDO";
		public static final String TABLE_CAMPO_COLUMN_DS_VALORES_LISTA = "DS_VALORES_LISTA";
		
	// Tabla de respuestas por campo
	public static final String TABLE_RESPUESTA = "IGME_RESPUESTA";
		/**
		 * An answer row carries three codes, for stationing, form and field, each under the same
		 * name as the key in its own table.
		 */
		public static final String TABLE_RESPUESTA_COLUMN_CD_ESTACIONAMIENTO = "CD_ESTACIONAMIENTO";
		public static final String TABLE_RESPUESTA_COLUMN_CD_FORMULARIO = "CD_FORMULARIO";
		public static final String TABLE_RESPUESTA_COLUMN_CD_CAMPO = "CD_CAMPO";
		public static final String TABLE_RESPUESTA_COLUMN_DS_RESPUESTA = "DS_RESPUESTA";
		
	// Tabla de listas
	public static final String TABLE_LISTA = "IGME_LISTA";
		public static final String TABLE_LISTA_COLUMN_CD_LISTA = "CD_LISTA";
		public static final String TABLE_LISTA_COLUMN_DS_VALORES = "DS_VALORES";
		public static final String TABLE_LISTA_COLUMN_IS_MULTI = "IS_MULTI";
}
