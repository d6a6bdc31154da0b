/*
 * Geographic helpers: a great-circle distance on a sphere whose volume matches an ellipsoid, a
 * point transform that scales degrees to integers for a converter and back, and a parser that
 * pulls a place name and value out of an XML reply. The distance method chains AngleToRadian and
 * GetEqualVolumeEarthRadius; the others stand alone.
 */
package com.tortarix.lbs.framework.utils;

import com.tortarix.lbs.framework.bean.common.Point;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PlaceUtils {
	
	/**
	 * Returns "name>v" from the Dis and Add children when the root's error attribute is "0",
	 * leaving either part empty if its element is absent; a non-zero error or any parse failure,
	 * including a missing error attribute, gives an empty string.
	 */
	private static String readRoles(String xmlresult) {
        try {
            // external entities and DTDs are not resolved
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = reader.read(new StringReader(xmlresult));
            Element root = doc.getRootElement();
            String error = root.attributeValue("error");
            if (!error.equals("0")) {
                return "";
            }
            Element Add = root.element("Add");
            Element Dis = root.element("Dis");
            String v = "";
            String name = "";
            if (Add != null) {
                v = Add.attributeValue("v");
            }
            if (Dis != null) {
                name = Dis.attributeValue("name");
            }
            return name + ">" + v;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
	public static String getSrteet(Double lon,Double lat){
		String result= "等待实现";
		return result;
	}
	public static long DistanceInGreatCircle(double lon1, double lat1, double lon2, double lat2) {
	    double x1=lon1;
	    double y1=lat1;
	    double x2=lon2;
	    double y2=lat2;
	    // Spherical law of cosines on colatitudes (90 minus latitude): x is the cosine of the
	    // central angle, so two equal points give x = 1 and distance 0.
	    double x=Math.cos(AngleToRadian(90-y1))*Math.cos(AngleToRadian(90-y2))+Math.sin(AngleToRadian(90-y1))*Math.sin(AngleToRadian(90-y2))*Math.cos(AngleToRadian(x1-x2));
	    // Rounding can push x just past ±1, where acos returns NaN; x is pulled back to ±1.
	    if(x>0 &&x>1 )x=1;
	    if(x<0 &&x<-1 )x=-1;
	    // Arc length is radius times angle; the int cast truncates to whole units of the radius.
	    return (int)(GetEqualVolumeEarthRadius()*Math.acos(x));
	}
	public static double AngleToRadian( double Angle)
	{
	    return Angle*3.14159265358979/180.0;// π
	}
	public static double GetEqualVolumeEarthRadius()
	{   //计算等体积地球的半径
	    double a=6378245;        //椭球长半径
	    double b=6356863;        //椭球短半径
	    // The cube root of a²b is the radius of a sphere with the ellipsoid's volume, about
	    // 6,371,118.
	    return  Math.pow(a*a*b,1.0/3);  
	}
  public static  Point encryPoint(double x,double y){
	  // Scaling to integers keeps steps of 1/3686400 degree; 180 degrees becomes 663,552,000,
	  // which still fits in an int.
	  x=x*3686400;
	  y=y*3686400;
	  int gpsHeight=0;
	  int gpsWeek=0;
	  int gpsWeekTime=0;
	 
	  Converter converter=new   Converter();
	  Point point=converter.wgtochina_lb( 1,  (int)x,  (int)y,  gpsHeight,  gpsWeek,  gpsWeekTime);
	  double newx=point.getLatitude();
	  double newy=point.getLongitude();
	  x=newx;
	  y=newy;
	  x=x/3686400;
	  y=y/3686400;
	  point=new Point();
	  point.setLatitude(x);
	  point.setLongitude(y);
	  return point;
	   
  }
	public static void main(String[] args) {
       for(int i=0;i<10;i++){
    	   Point ret=PlaceUtils.encryPoint(116.391336,39.907284);
    	   System.out.println("get  point lon:"+ret.getLongitude()+",lat:"+ret.getLatitude());
       }
       System.exit(0);
	}
}
