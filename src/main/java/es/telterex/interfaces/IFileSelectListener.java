package es.telterex.interfaces;

/**
 * Callback for a file picker; returnCode is the called activity's result code and comes with the
 * chosen path.
 */
public abstract interface IFileSelectListener {
	
	/**
	 * función invocada cuando se ha seleccionado un fichero
	 * @param returnCode: result code de la actividad llamada 
	 * @param filePath: la ruta al archivo seleccionado
	 */
	public abstract void onFileSelected(int returnCode, String filePath);

}
