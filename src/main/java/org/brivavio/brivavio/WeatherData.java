/*
 * Holds one record of fifteen text values as a mutable bean. Every field is a String that starts
 * as null. Each field is set and read only through its own setter and getter, with no parsing,
 * checks or copying in between.
 */
package org.brivavio.brivavio;

public class WeatherData{

    private String TAIR;
    private String PRCP;
    private String WSPD;
    private String RELH;
    private String WDIR;
    private String WSMX;
    private String SRAD;
    private String DWPT;
    private String county;
    private String Site;
    private String SiteName;
    /**
     * Lat and Lon are stored as text like every other value, so callers must parse them and handle
     * null or non-numeric strings themselves.
     */
    private String Lat;
    private String Lon;
    private String datadates;
    private String zones;

    /**
     * Under JavaBeans naming, getTAIR and the other all-caps getters expose properties named
     * exactly TAIR and so on, because a name whose first two letters are capitals keeps its case.
     */
    public String getTAIR ()
    {
        return TAIR;
    }

    public void setTAIR (String TAIR)
    {
        this.TAIR = TAIR;
    }

    public String getPRCP ()
    {
        return PRCP;
    }

    public void setPRCP (String PRCP)
    {
        this.PRCP = PRCP;
    }

    public String getWSPD ()
    {
        return WSPD;
    }

    public void setWSPD (String WSPD)
    {
        this.WSPD = WSPD;
    }

    public String getRELH ()
    {
        return RELH;
    }

    public void setRELH (String RELH)
    {
        this.RELH = RELH;
    }

    public String getWDIR ()
    {
        return WDIR;
    }

    public void setWDIR (String WDIR)
    {
        this.WDIR = WDIR;
    }

    public String getWSMX ()
    {
        return WSMX;
    }

    public void setWSMX (String WSMX)
    {
        this.WSMX = WSMX;
    }

    public String getSRAD ()
    {
        return SRAD;
    }

    public void setSRAD (String SRAD)
    {
        this.SRAD = SRAD;
    }

    public String getDWPT ()
    {
        return DWPT;
    }
    public void setDWPT (String DWPT)
    {
        this.DWPT = DWPT;
    }
    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getSite() {
        return Site;
    }

    public void setSite(String site) {
        this.Site = site;
    }

    public String getSiteName() {
        return SiteName;
    }

    public void setSiteName(String siteName) {
        this.SiteName = siteName;
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        this.Lat = lat;
    }

    public String getLon() {
        return Lon;
    }

    public void setLon(String lon) {
        this.Lon = lon;
    }

    /**
     * This accessor pair is named DataDates, so bean tools see a property called dataDates rather
     * than the field name datadates. Likewise Site, SiteName, Lat and Lon are seen as site,
     * siteName, lat and lon.
     */
    public String getDataDates() {
        return datadates;
    }

    public void setDataDates(String dd) {
        this.datadates = dd;
    }

    public String getZones() {
        return zones;
    }

    /**
     * Any value, including null or an empty string, simply replaces the stored one.
     */
    public void setZones(String z) {
        this.zones = z;
    }
}
