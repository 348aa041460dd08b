package com.daldetor.api.model;

import com.daldetor.utils.Utils;

import java.util.Vector;

/**
 * Clase que gestiona la lista de horarios
 */
public class SchedulesJSON {

	// Distintos formatos de fecha usados
	public static final String DATE_SEPARATOR = "-";
	public static final String TIME_SEPARATOR = " / ";
	
	// Variable interna del Idioma
	private String idioma;
	
	// Dias de la semana, para los distintos idiomas
	// SPANISH LANGUAGE
	private String[] diasSpa = {"L", "M", "X", "J", "V", "S", "D"};
	
	// ENGLISH LANGUAGE
	private String[] diasEng = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
	
	// DEUTSCH LANGUAGE
	private String[] diasGer = {"MO", "DI", "MI", "DO", "FR", "SA", "SO"};
	
	// FRENCH LANGUAGE
	private String[] diasFra = {"L", "M", "X", "J", "V", "S", "D"};
	
	// ITALIAN LANGUAGE
	private String[] diasIta = {"LUN", "MAR", "MER", "GIO", "VEN", "SAB", "DOM"};
	
	// CATALA LANGUAGE
	private String[] diasCat = {"Dl", "Dt", "Dc", "Dj", "Dv", "Ds", "Dg"};
	
	// chino	
	private String[] diasZh={"周一", "周二","周三","周四","周五","周六","周日"};
	
	private Vector<ScheduleJSON> schedulelist; // Listado de horarios
	private String startDate;
	private String endDate; 
	
	// Identificadores de los Schedules
	/** Identificador de Lunes **/
	private static final String LUNES_ENG="MON";
	private static final String LUNES_SPA="L";
	private static final String LUNES_GER="MO";
	private static final String LUNES_FRA="L";
	private static final String LUNES_ITA="LUN";
	private static final String LUNES_CAT="Dl";
	private static final String LUNES_ZH="周一";
	
	
	/** Identificador de Martes **/
	private static final String MARTES_ENG="TUE";
	private static final String MARTES_SPA="M";
	private static final String MARTES_GER="DI";
	private static final String MARTES_FRA="M";
	private static final String MARTES_ITA="MAR";
	private static final String MARTES_CAT="Dt";
	private static final String MARTES_ZH="周二";

	
	/** Identificador de Miercoles **/
	private static final String MIERCOLES_ENG="WED";
	private static final String MIERCOLES_SPA="X";
	private static final String MIERCOLES_GER="MI";
	private static final String MIERCOLES_FRA="X";
	private static final String MIERCOLES_ITA="MER";
	private static final String MIERCOLES_CAT="Dc";
	private static final String MIERCOLES_ZH="周三";

	
	/** Identificador de Jueves **/
	private static final String JUEVES_ENG="THU";
	private static final String JUEVES_SPA="J";
	private static final String JUEVES_GER="DO";
	private static final String JUEVES_FRA="J";
	private static final String JUEVES_ITA="GIO";
	private static final String JUEVES_CAT="Dj";
	private static final String JUEVES_ZH="周四";

	
	/** Identificador de Viernes **/
	private static final String VIERNES_ENG="FRI";
	private static final String VIERNES_SPA="V";
	private static final String VIERNES_GER="FR";
	private static final String VIERNES_FRA="V";
	private static final String VIERNES_ITA="VEN";
	private static final String VIERNES_CAT="Dv";
	private static final String VIERNES_ZH="周五";

	
	/** Identificador de Sabado **/
	private static final String SABADO_ENG="SAT";
	private static final String SABADO_SPA="S";
	private static final String SABADO_GER="SA";
	private static final String SABADO_FRA="S";
	private static final String SABADO_ITA="SAB";
	private static final String SABADO_CAT="Ds";
	private static final String SABADO_ZH="周六";

	
	/** Identificador de Domingo **/
	private static final String DOMINGO_ENG="SUN";
	private static final String DOMINGO_SPA="D";
	private static final String DOMINGO_GER="SO";
	private static final String DOMINGO_FRA="D";
	private static final String DOMINGO_ITA="DOM";
	private static final String DOMINGO_CAT="Dg";
	private static final String DOMINGO_ZH="周日";

	/** Identificador de Todos los Dias**/
	private static final String ALL_DAYS_ENG="Every day";
	private static final String ALL_DAYS_SPA="Todos los días";
	private static final String ALL_DAYS_GER="Täglich";
	private static final String ALL_DAYS_FRA="Toute la journée";
	private static final String ALL_DAYS_ITA="Tutti giorni";
	private static final String ALL_DAYS_CAT="Tots els dies";
	private static final String ALL_DAYS_ZH="日常";

	/**
	 * Constructor normal, sin informacion alguna
	 * 
	 * @param sizeSchedulesJSON
	 * @param idioma
	 */
	public SchedulesJSON(int sizeSchedulesJSON,String idioma) {
		this.schedulelist=new Vector<ScheduleJSON>();
		this.idioma=idioma;
		
		// Vemos si dan de alta ZERO horario
		// En este caso se mete un Horario con 
		// Fecha: " "
		// Hora: " "
		if (sizeSchedulesJSON==0) {
			// With zero schedules a single placeholder entry with a blank date and time (" ") is
			// added, so the list is never empty after this constructor and getCount returns 1, not
			// 0.
			schedulelist.addElement(new ScheduleJSON(" ", " "));
		}
	}
	
	/**
	 * Constructor normal, solo con informacion global de los horarios
	 * 
	 * @param schedulelist
	 */
	public SchedulesJSON(Vector<ScheduleJSON> schedulelist) {
		super();
		// The given Vector is stored as is, not copied, so later adds here also change the
		// caller's Vector. idioma stays null, and getDiaIdioma and getAllDaysIdioma call equals on
		// it.
		this.schedulelist = schedulelist;
	}
	
	/**
	 * Get's y Set's
	 * @return
	 */
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	/**
	 * Constructor con las fechas de inicio y fin de los horarios
	 * 
	 * @param sizeSchedulesJSON
	 * @param idioma
	 * @param startDate
	 * @param endDate
	 */
	public SchedulesJSON(int sizeSchedulesJSON, String idioma, String startDate, String endDate) {
		// The delegated constructor applies the same zero-size placeholder rule before the dates
		// are set.
		this(sizeSchedulesJSON,idioma);
		
		this.startDate=startDate;
		this.endDate=endDate;
	}
	
	/**
	 * Get's y Set's
	 * 
	 * @return
	 */
	public Vector<ScheduleJSON> getSchedulesJSON() {
		return schedulelist;
	}
	public void setSchedulesJSON(Vector<ScheduleJSON> schedulelist) {
		this.schedulelist = schedulelist;
	}
	/**
	 * Add's
	 * 
	 * @param si
	 */
	public void addScheduleJSON(ScheduleJSON si) {
		this.schedulelist.addElement(si);
	}
	public void addScheduleJSON(String fecha, String hora) {
		this.schedulelist.addElement(new ScheduleJSON(fecha, hora));
	}
	public void addScheduleJSON() {
		this.schedulelist.addElement(new ScheduleJSON());
	}
	public ScheduleJSON getScheduleJSON(int pos) {
		return schedulelist.elementAt(pos);
	}
	
	/**
	 * Get una lista con todas las fechas de los horarios
	 * Puede haber una, varias, o todas seran las mismas
	 * 
	 * @return
	 */
	public String[] getScheduleJSONDates() {
		// Entries follow list order, so index i here matches index i in getScheduleJSONTimes.
		// After the zero-size constructor this holds one " " entry.
		String[] fechas=new String[schedulelist.size()];
		for(int i=0; i<schedulelist.size(); i++) {
			fechas[i]=schedulelist.elementAt(i).getDate();
		}
		return fechas; 
	}
	
	/**
	 * Get una lista con todas las horas de los horarios
	 * Puede haber una, varias, o todas seran los mismas
	 * 
	 * @return
	 */
	public String[] getScheduleJSONTimes() {
		String[] horas=new String[schedulelist.size()];
		for(int i=0; i<schedulelist.size(); i++) {
			horas[i]=schedulelist.elementAt(i).getTime();
		}
		return horas; 
	}
	
	/**
	 * Get un dia de acuerdo con el idioma seleccionado
	 * (para idiomas desconocidos se usa el chino)
	 * @param pos
	 * @return
	 */
	public String getDiaIdioma(int pos) {
		// pos runs from 0 (Monday) to 6 (Sunday), and any other value throws
		// ArrayIndexOutOfBoundsException. Codes are compared exactly, so "EN" or "es_ES" fall
		// through to the Chinese names. Spanish and French use the same letters.
		return ( (idioma.equals("en"))?(diasEng[pos]):(
			   (idioma.equals("es"))?(diasSpa[pos]):(
			   (idioma.equals("de"))?(diasGer[pos]):(
			   (idioma.equals("fr"))?(diasFra[pos]):(
			   (idioma.equals("it"))?(diasIta[pos]):(
			   (idioma.equals("ca"))?(diasCat[pos]):(
			   (idioma.equals("zh"))?(diasZh[pos]):(
					   diasZh[pos])
			   )
			   )
			   )
			   )
			   )
			   )
			);
	}
	
	/**
	 * Get Todos los dias de acuerdo con el idioma seleccionado
	 * (para idiomas desconocidos se usa el chino)
     * @return
     */
    public String getAllDaysIdioma() {
        // Matching is the same as in getDiaIdioma: exact lowercase codes, with any other code
        // getting the Chinese text.
        return ((idioma.equals("en")) ? (ALL_DAYS_ENG) : ((idioma.equals("es")) ? (ALL_DAYS_SPA) : ((idioma.equals("de")) ? (ALL_DAYS_GER) : ((idioma.equals("fr")) ? (ALL_DAYS_FRA) : ((idioma
                .equals("it")) ? (ALL_DAYS_ITA) : ((idioma.equals("ca")) ? (ALL_DAYS_CAT) : ((idioma.equals("zh")) ? (ALL_DAYS_ZH) :
    (ALL_DAYS_ZH)
    )))))));
    }
	
	/**
	 * Montar la linea con los dias seleccionado
	 * Traduce cada dias en funcion del idioma para el cual se genera el JSON
	 * 
	 * @param lun
	 * @param mar
	 * @param mier
	 * @param jue
	 * @param vie
	 * @param sab
	 * @param dom
	 * @return
	 */
	public String getDayTimes(int lun, int mar, int mier, int jue, int vie, int sab, int dom) {
		String linea="";
		
		// Only the value 1 counts as selected, and any other number is treated as off. All seven
		// equal to 1 yields the single "every day" phrase instead of a list.
		if ((lun==1) && (mar==1) && (mier==1) && (jue==1) && (vie==1) && (sab==1) && (dom==1)) {
			linea=this.getAllDaysIdioma();
		}
		else {
			if (lun==1) {
				linea+=this.getDiaIdioma(0);
				linea+=DATE_SEPARATOR;
			}
			
			if (mar==1) {
				linea+=this.getDiaIdioma(1);
				linea+=DATE_SEPARATOR;
			}
			
			if (mier==1) {
				linea+=this.getDiaIdioma(2);
				linea+=DATE_SEPARATOR;
			}
			
			if (jue==1) {
				linea+=this.getDiaIdioma(3);
				linea+=DATE_SEPARATOR;
			}
			if (vie==1) {
				linea+=this.getDiaIdioma(4);
				linea+=DATE_SEPARATOR;
			}
			
			if (sab==1) {
				linea+=this.getDiaIdioma(5);
				linea+=DATE_SEPARATOR;
			}
			
			if (dom==1) {
				linea+=this.getDiaIdioma(6);
				linea+=DATE_SEPARATOR;
			}
			
			// Se quita el ultimo separador, solo si hay dias
			if (linea.equals("")==false)
				linea=linea.substring(0, linea.length()-1);
		}
		
		return linea;
	}
	
	/**
	 * Montar la linea con la hora de inicio y de fin
	 * 
	 * @param hIni
	 * @param hFin
	 * @return
	 */
	public String getTime(String hIni, String hFin) {
		String linea="";
		
		String finalHIni="";
		String finalHFin="";
		
		finalHIni=Utils.setTimeToShortTime(hIni);
		finalHFin=Utils.setTimeToShortTime(hFin);
		
		// Both times go through Utils.setTimeToShortTime first and are joined by TIME_SEPARATOR,
		// giving the short start time, " / ", then the short end time.
		linea=finalHIni+TIME_SEPARATOR+finalHFin;
		
		return linea;
	}
	
	
	/**
	 * Numero de horarios
	 * 
	 * @return
	 */
	public int getCount() {
		// The list is null after cleanList, and this check keeps the count at 0 instead of
		// throwing.
		return (schedulelist!=null?schedulelist.size():0);
	}
	
	/**
	 * Each entry is cleaned, and then the list is cleared and dropped. Afterwards the add and get
	 * methods throw NullPointerException until setSchedulesJSON supplies a new list.
	 */
	public void cleanList() {
		if (schedulelist!=null) {
			if (schedulelist!=null) {
				for(int i=0; i<schedulelist.size(); i++) 
					schedulelist.elementAt(i).cleanJSON();
				schedulelist.clear();
				schedulelist=null;
			}
		}
	}
}
