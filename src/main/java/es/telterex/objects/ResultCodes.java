/*
 * Constants shared between screens: one extra-key string and two result code values.
 */
package es.telterex.objects;

public class ResultCodes 
{
	public static final String PARAMETER_CENTER_AND_ESCALE_JSON = "CENTER_AND_ESCALE_JSON";
	
	public static final int RESULT_CODE_MAP = 10;
	
	public static final int RESULT_CODE_MAP_CONFIG = 11;

}
