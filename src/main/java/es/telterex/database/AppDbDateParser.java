package es.telterex.database;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class AppDbDateParser {
	/*
	 * 	Convierte la cadena con la fecha almacenada en la base de datos a un objeto Calendar.
	 */
	public static Calendar parseSQLiteDateString(String sqliteDateString){
		Calendar cal = Calendar.getInstance();
		
		// A new formatter on every call, because SimpleDateFormat is not thread-safe.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		
		try {
			Date parsedDate = simpleDateFormat.parse(sqliteDateString);
			cal.setTime(parsedDate);
		} 
		catch (ParseException e) {
			e.printStackTrace();
			cal=null;
		}
		
		return cal;
	}
	
	/*
	 * 	Convierte un objeto Calendar en una cadena con el formato con el que están almacenadas las fechas en la BBDD.
	 */
	public static String parseCalendarSQLiteDateStrig(Calendar date){
		String dateString = "";
			
		if(date!=null)
		{
		    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		    
		    dateString = simpleDateFormat.format(date.getTime());
		}
		    
	    return dateString;
	}
	
	
	/*
	 * Devuelve la hora en formato 00:00
	 */
	public static String toTimeString(Calendar calendar)
	{
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
		
		return hourFormat.format(calendar.getTime());
	}
	
	
	/*
	 * Devuelve la fecha en formato 01/01/2000
	 */
	public static String toDateString(Calendar calendar)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		
		return dateFormat.format(calendar.getTime());
	}
}
