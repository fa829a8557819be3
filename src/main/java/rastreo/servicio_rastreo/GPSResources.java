package rastreo.servicio_rastreo;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Collects candidate fixes for estimate, builds text packets of the form
 * "<ul=movil,key=value,...>", and holds a buffer of packet strings.
 */
public class GPSResources {

    private ArrayList<Location> GPSUpdatesList = new ArrayList<Location>();
    private ArrayList<String> GPSBuffer = new ArrayList<String>();
    /**
     * In milliseconds, because it is compared with differences of Location.getTime().
     */
    private int GPSTIMEELAPSE;
    
    private String   IMEI;
    private String validity;   // GPS position validity
    private static final String PERIODIC="periodic";
    private static final String PANIC="panic";
     
    private static final String TRACKING_ON= "tracking_on"; 
    private static final String TRACKING_OFF= "tracking_off"; 
    public GPSResources(int time,String IMEI)
    {    	
        this.GPSTIMEELAPSE=time;
        this.IMEI=IMEI;
        
    }
    
    public void addPosition(Location pos)
    {
        GPSUpdatesList.add(pos);
    }
    public void delAllPosition()
    {
        GPSUpdatesList.clear();
    }
    
    /**
     * Each stored fix is compared with the running best, starting from the given one. With an
     * empty list the argument comes back unchanged, which may be null. The list is not cleared.
     */
    public Location estimate(Location currentBestLocation)
    {
     
        Location bestLocation=currentBestLocation;       
        for (int i = 0; i < GPSUpdatesList.size(); i++) {        
            boolean isBetter =isBetterLocation(GPSUpdatesList.get(i), bestLocation);
            if (isBetter)
                bestLocation = GPSUpdatesList.get(i);
        }    
 
        return bestLocation;
    }
    
    
    /**
     * Also records the computed validity for getCurrentValidity. A null location produces the fixed
     * fallback packet instead.
     */
    public String makePacket(Location loc,int battery,String statusGPS,String event) {
        
        
        String packet;
        if (loc != null) {
               
            String GPSTime=toDate(loc.getTime());
            String val=String.valueOf(isValid(loc));
            this.validity=val;
            packet="<ul=movil"+",imei="+IMEI+",event="+ event + ",sentdate=" + now()+",gpsdate="+GPSTime+",lat="+String.valueOf(loc.getLatitude()+",long="+String.valueOf(loc.getLongitude())+",accuracy="+String.valueOf(loc.getAccuracy()+",alt="+String.valueOf(loc.getAltitude())+",course="+String.valueOf(loc.getBearing())+",speed="+String.valueOf(toKmh(loc.getSpeed()))+",bat="+String.valueOf(battery) +",val="+val+
            		  ",prov="+loc.getProvider()+",stgpsprov="+statusGPS+">\r\n"));
                                 
        } else {
 
           packet=makePacketWhenNull(statusGPS,event,battery);
        }
        return packet;
    }
    
    
    
    /**
     * Takes battery and validity as strings supplied by the caller rather than computing them.
     * Returns an empty string for a null location.
     */
    public String makeBufferPacket(Location loc,String battery,String statusGPS,String event,String validity) {
        
        
        String packet = "";
        if (loc != null) {
               
            String GPSTime=toDate(loc.getTime());
            packet="<ul=movil"+",imei="+IMEI+",event="+ event + ",sentdate=" + now()+",gpsdate="+GPSTime+",lat="+String.valueOf(loc.getLatitude()+",long="+String.valueOf(loc.getLongitude())+",accuracy="+String.valueOf(loc.getAccuracy()+",alt="+String.valueOf(loc.getAltitude())+",course="+String.valueOf(loc.getBearing())+",speed="+String.valueOf(toKmh(loc.getSpeed()))+",bat="+battery +",val="+validity+
            		  ",prov="+loc.getProvider()+",stgpsprov="+statusGPS+">\r\n"));
                                 
        }  
        return packet;
    }
    
    private String makePacketWhenNull(String status,String event,int battery){
        // Always reports val=false and prov=passive with fixed position values. It ends with "\r"
        // only, while the other packets end with "\r\n".
        String packet="<ul=movil"+",imei="+IMEI+",event="+event+",sentdate=" + now()+",gpsdate="+"20131025080000,lat=4,long=-74,accuracy=1000,alt=2600,course=0,speed=0,bat="+String.valueOf(battery)+",val=false"+
        		  ",prov=passive"+",stgpsprov="+status+">\r";
        return packet;
    }
 
    
    /**
     * Speed is in m/s, so the 200 limit is 720 km/h. The fix must also be within 100 m accuracy
     * and at most 2 minutes old.
     */
    public boolean isValid(Location loc){
        float accu=loc.getAccuracy();
        long time=loc.getTime();
        float speed=loc.getSpeed();
        return !(accu>100.0f) && !isOld(time) && !(speed>200.0f);
        
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
          // A new location is always better than no location
          return true;
        }
       
        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // With GPSTIMEELAPSE at 60000, a fix taken 61 s later wins whatever its accuracy.
        boolean isSignificantlyNewer = (timeDelta > this.GPSTIMEELAPSE);
        boolean isSignificantlyOlder = (timeDelta < (-this.GPSTIMEELAPSE));
        boolean isNewer = (timeDelta > 0);
       
        // If it's been more than GPSTIMEELAPSE milliseconds since the current location, use the
        // new location because the user has likely moved.
       
        if (isSignificantlyNewer) {
          return true;
        // If the new location is more than GPSTIMEELAPSE milliseconds older, it must be worse
        } else if (isSignificantlyOlder) {
          return false;
        }
       
        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = (accuracyDelta > 0);
        boolean isMoreAccurate = (accuracyDelta < 0);
        boolean isSignificantlyLessAccurate = (accuracyDelta > 50);
       
        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());
       
        // Determine location quality using a combination of timeliness and accuracy
         
        if (isMoreAccurate) 
          return true;
        else if (isNewer && !isLessAccurate)
          return true;
        else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
         return true;
        return false; 
        
    }
    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
      if (provider1 == null) {
        return provider2 == null;
      }
      return provider1.equals(provider2);
    }
    
    private String toDate(double time){
       
        Calendar c=Calendar.getInstance();
        
        // The fraction is dropped, and the result is formatted in the device time zone as 14
        // digits, yyyyMMddHHmmss.
        c.setTimeInMillis((long)time);
        Date d=c.getTime();
        
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(d);
}
    private double toKmh(float ms){
         
        // 10 m/s gives 36.0 km/h.
        double kms=3600*ms/1000.0;
        return kms;
}
    private String now(){
        Calendar c=Calendar.getInstance();
        SimpleDateFormat df=new SimpleDateFormat("yyyyMMddHHmmss"); 
        String date=df.format(c.getTime());
        return date;
        
    }
    private boolean isOld(long time){
        Calendar c=Calendar.getInstance();
        long now=c.getTimeInMillis();
        // 120000 ms is 2 minutes, measured against the device clock, so clock skew changes the
        // result.
        return now-time>120000 ;        
    }    
    public void addtoBuffer(String st){
    
            this.GPSBuffer.add(st);
}
    public void delAllBuffer(){
        this.GPSBuffer.clear();
}
    /**
     * Returns the live list rather than a copy, so changes made by the caller affect the buffer.
     */
    public ArrayList<String> getBuffer(){
        return GPSBuffer;
    }
    
    
    /**
     * Acts on the same list as delAllBuffer and getBuffer.
     */
    public void delAllBuffer1(){
        this.GPSBuffer.clear();
    }
    public ArrayList<String> getBuffer1(){
        return GPSBuffer;
    }

    /**
     * Null until makePacket has run with a non-null location.
     */
    public String getCurrentValidity(){
        return validity;
    }    

    
    


}
