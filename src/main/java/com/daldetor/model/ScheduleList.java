/*
 * Holds a Vector of ScheduleItem entries, each with fecha and hora strings, and turns raw schedule
 * data into display text in the language given at construction. getDayTimes builds a
 * dash-separated run of weekday abbreviations from seven 0/1 flags, drawing on getDiaIdioma and
 * getAllDaysIdioma, which both read idioma. getTime joins two times after shortening each through
 * Utils. Only the (int, String) constructor sets idioma, so the language methods depend on it.
 * cleanList ends use of the vector by nulling it.
 */
package com.daldetor.model;

import com.daldetor.utils.Utils;

import java.util.Vector;

public class ScheduleList {

	/**
	 * Two-letter language code that the language methods match exactly. It stays null under the
	 * other constructors, and then those methods throw NullPointerException.
	 */
	private String idioma;
	// spanish letters
	private String[] diasSpa = {"L","M","X","J","V","S","D"};
	/**
	 * Every day array is indexed 0 for Monday through 6 for Sunday, which is the order in which
	 * getDayTimes asks for positions.
	 */
	private String[] diasEng = {"MON","TUE","WED","THU","FRI","SAT","SUN"};
	private String[] diasGer = {"MO", "DI", "MI", "DO", "FR", "SA","SO"};
	private String[] diasFra = {"L","M","X","J","V","S","D"};
	private String[] diasIta = {"LUN", "MAR", "MER", "GIO", "VEN", "SAB","DOM"};
	private String[] diasCat = {"Dl","Dt","Dc","Dj","Dv","Ds","Dg"};
	private String[] diasZh = {"周一","周二","周三","周四","周五","周六","周日"};
	
	private static final String LUNES_SPA = "L";
    private static final String MARTES_SPA = "M";
    private static final String MIERCOLES_SPA = "X";
    private static final String JUEVES_SPA = "J";
    private static final String VIERNES_SPA = "V";
    private static final String SABADO_SPA = "S";
    private static final String DOMINGO_SPA = "D";
    
    private static final String LUNES_ITA = "LUN";
    private static final String MARTES_ITA = "MAR";
    private static final String MIERCOLES_ITA = "MER";
    private static final String JUEVES_ITA = "GIO";
    private static final String VIERNES_ITA = "VEN";
    private static final String SABADO_ITA = "SAB";
    private static final String DOMINGO_ITA = "DOM";
    
    private static final String LUNES_ENG = "MON";
    private static final String MARTES_ENG = "TUE";
    private static final String MIERCOLES_ENG = "WED";
    private static final String JUEVES_ENG = "THU";
    private static final String VIERNES_ENG = "FRI";
    private static final String SABADO_ENG = "SAT";
    private static final String DOMINGO_ENG = "SUN";
    
    private static final String LUNES_GER = "MO";
    private static final String MARTES_GER = "DI";
    private static final String MIERCOLES_GER = "MI";
    private static final String JUEVES_GER = "DO";
    private static final String VIERNES_GER = "FR";
    private static final String SABADO_GER = "SA";
    private static final String DOMINGO_GER = "SO";
    
    private static final String LUNES_FRA = "L";
    private static final String MARTES_FRA = "M";
    private static final String MIERCOLES_FRA = "X";
    private static final String JUEVES_FRA = "J";
    private static final String VIERNES_FRA = "V";
    private static final String SABADO_FRA = "S";
    private static final String DOMINGO_FRA = "D";
    
    private static final String LUNES_CAT = "Dl";
    private static final String MARTES_CAT = "Dt";
    private static final String MIERCOLES_CAT = "Dc";
    private static final String JUEVES_CAT = "Dj";
    private static final String VIERNES_CAT = "Dv";
    private static final String SABADO_CAT = "Ds";
    private static final String DOMINGO_CAT = "Dg";
    
    private static final String LUNES_ZH = "周一";
    private static final String MARTES_ZH = "周二";
    private static final String MIERCOLES_ZH = "周三";
    private static final String JUEVES_ZH = "周四";
    private static final String VIERNES_ZH = "周五";
    private static final String SABADO_ZH = "周六";
    private static final String DOMINGO_ZH = "周日";
    
    /**
     * Phrases returned in place of a day list when all seven flags are set.
     */
    private static final String ALL_DAYS_SPA = "Todos los días";
    private static final String ALL_DAYS_ENG = "Every day";
    private static final String ALL_DAYS_ITA = "Tutti giorni";
    private static final String ALL_DAYS_GER = "Täglich";
    private static final String ALL_DAYS_FRA = "Toute la journée";
    private static final String ALL_DAYS_CAT = "Tots els dies";
    private static final String ALL_DAYS_ZH  = "日常";
	
	/**
	 * Null after cleanList. The Vector constructor and setScheduleList store the caller's vector
	 * itself, and getScheduleList hands it back, so changes are shared both ways.
	 */
	private Vector<ScheduleItem> schedulelist;
	
	public ScheduleList() {
		schedulelist = new Vector<ScheduleItem>();
	}
	
	/**
	 * número is only tested for zero. Zero seeds one blank item, with a space for both fields, so
	 * getCount returns 1. Any other value leaves the list empty for the caller to fill.
	 */
	public ScheduleList(int número, String idioma) {
		schedulelist = new Vector<ScheduleItem>();
		this.idioma = idioma;
		// primer elemento en blanco cuando no hay elementos
		if (número == 0) schedulelist.addElement(new ScheduleItem(" "," "));
	}
	
	public ScheduleList(Vector<ScheduleItem> schedulelist) {
		this.schedulelist = schedulelist;
	}
	
	public Vector<ScheduleItem> getScheduleList() {
		return this.schedulelist;
	}
	
	public void setScheduleList(Vector<ScheduleItem> schedulelist) {
		this.schedulelist = schedulelist;
	}
	
	public void addScheduleItem(ScheduleItem object) {
		schedulelist.addElement(object);
	}
	
	public void addScheduleItem(String fecha, String hora) {
		schedulelist.addElement(new ScheduleItem(fecha, hora));
	}
	
	public void addScheduleItem() {
		schedulelist.addElement(new ScheduleItem());
	}
	
	/**
	 * pos is not range-checked, so an out-of-range pos makes Vector throw
	 * ArrayIndexOutOfBoundsException instead of returning null.
	 */
	public ScheduleItem getScheduleItem(int pos) {
		return schedulelist.elementAt(pos);
	}
	
	/**
	 * The result is parallel to the list and to getScheduleItemHoras: index i holds the fecha of
	 * item i. An empty list gives an empty array.
	 */
	public String[] getScheduleItemFechas() {
		String [] fechas = new String[schedulelist.size()];
		for (int i = 0; i < schedulelist.size(); i++) {
			fechas [i] = schedulelist.elementAt(i).getFecha();
		}
		return fechas;
	}
	
	public String[] getScheduleItemHoras() {
		String [] horas = new String[schedulelist.size()];
		for (int i = 0; i < schedulelist.size(); i++) {
			horas [i] = (schedulelist.elementAt(i).getHora());
		}
		return horas;
	}
	
	/**
	 * pos must be from 0 to 6. Codes are compared exactly, so any code other than en, es, de, fr,
	 * it or ca, including zh itself, returns the zh entry.
	 */
	public String getDiaIdioma(int pos) {
		return  idioma.equals("en") ? diasEng[pos] :
				idioma.equals("es") ? diasSpa[pos] :
				idioma.equals("de") ? diasGer[pos] :
				idioma.equals("fr") ? diasFra[pos] :
				idioma.equals("it") ? diasIta[pos] :
				idioma.equals("ca") ? diasCat[pos] :
				idioma.equals("zh") ? diasZh[pos]   : diasZh[pos];
	}
	
	/**
	 * Uses the same exact-code choice and zh fallback as getDiaIdioma.
	 */
	public String getAllDaysIdioma(){
		return  idioma.equals("en") ? ALL_DAYS_ENG :
				idioma.equals("es") ? ALL_DAYS_SPA :
				idioma.equals("de") ? ALL_DAYS_GER :
				idioma.equals("fr") ? ALL_DAYS_FRA :
				idioma.equals("it") ? ALL_DAYS_ITA :
				idioma.equals("ca") ? ALL_DAYS_CAT :
				idioma.equals("zh") ? ALL_DAYS_ZH   : ALL_DAYS_ZH;
	}
	
	// lun = 1 signfiica que lunes está seleccionado
	public String getDayTimes(int lun, int mar, int mier, int jue, int vie, int sab,int dom) {
		String linea = "";
		// Only the case with all seven flags becomes the phrase; six days still produce a list.
		// Any value other than 1 counts as not selected.
		if (lun==1 && mar==1 && mier==1 && jue==1 && vie==1 && sab==1 && dom==1 ) return getAllDaysIdioma();
		// Days are appended in fixed Monday-to-Sunday order, each followed by a dash. With idioma
		// "en" and lun, mier and vie set to 1, linea becomes "MON-WED-FRI-", and the trim gives
		// "MON-WED-FRI".
		if (lun == 1) {
			linea += getDiaIdioma(0);
			linea += "-";
		}
		if (mar == 1) {
			linea += getDiaIdioma(1);
			linea += "-";
		}
		if (mier == 1) {
			linea += getDiaIdioma(2);
			linea += "-";
		}
		if (jue == 1) {
			linea += getDiaIdioma(3);
			linea += "-";
		}
		if (vie == 1) {
			linea += getDiaIdioma(4);
			linea += "-";
		}
		if (sab == 1) {
			linea += getDiaIdioma(5);
			linea += "-";
		}
		if (dom == 1) {
			linea += getDiaIdioma(6);
			linea += "-";
		}
		// Quitar guion final
		linea = linea.equals("")?  linea : linea.substring(0, linea.length()-1);
		// With no flag set, linea stays empty and is returned unchanged; the empty check avoids
		// calling substring with a length of -1.
		return linea;
	}
	
	/**
	 * Each time goes through Utils.setTimeToShortTime before joining, giving "<start> / <end>".
	 */
	public String getTime(String hIni,String hFin) {
		hIni = Utils.setTimeToShortTime(hIni);
	    hFin = Utils.setTimeToShortTime(hFin);
		return hIni + " / " + hFin;
	}
	
	public int getCount() {
		return this.schedulelist.size();
	}

	/**
	 * Calls cleanItem on every element, so no element may be null, then clears and drops the
	 * vector. Afterwards, methods that use the vector throw NullPointerException, while a repeated
	 * cleanList does nothing.
	 */
	public void cleanList() {
		if (schedulelist != null) {
			for (int i=0;i<this.schedulelist.size();i++) {
				schedulelist.elementAt(i).cleanItem();
			}
			schedulelist.clear();
			schedulelist = null;
		}
	}
}
