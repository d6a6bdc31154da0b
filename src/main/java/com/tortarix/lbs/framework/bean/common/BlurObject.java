/*
 * Wraps one value together with a type code that is fixed by which constructor is used. The as*
 * methods use that code to convert the value. Numbers are narrowed or widened, STRING and OBJECT
 * values are parsed from toString(), and a wrapped BlurObject hands the call to its inner object.
 * Collection views return null when the code does not match. Null or unparsable values give 0.
 */
package com.tortarix.lbs.framework.bean.common;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *类描述: 数据传输对象
 */
public class BlurObject implements Serializable,Cloneable {
	private static final long serialVersionUID = 1L;
	/**
	 * Type codes stored in type; 0 means the no-argument constructor was used.
	 */
	public final static int OBJECT=1;
	public final static int BLUR_OBJECT=2;
	public final static int INT = 3;
	public final static int LONG = 4;
	public final static int STRING = 5;
	public final static int FLOAT = 6;
	public final static int DOUBLE = 7;
	public final static int BOOLEAN = 8;
	public final static int MAP = 9;
	public final static int LIST = 10;
	public final static int SET = 11;
	
	private Object obj;
	private int type;
	private Class<? extends Object> objClass;
	
	/**
	 * Leaves obj null and type 0, so the numeric as* methods return 0, asString returns null and
	 * getObjectClass returns null.
	 */
	public BlurObject(){
		
	}
	
	public BlurObject(Object o){
		this.obj=o;
		this.type=OBJECT;
		// For a null argument objClass stays null.
		if(o!= null){
			this.objClass=o.getClass();
		}
	}
	/**
	 * Overload choice uses the static type: a Map<String,Object> does not match
	 * Map<Object,Object>, so it goes to the Object constructor with type OBJECT, and asMap then
	 * returns null.
	 */
	public BlurObject(Map<Object, Object> m){
		this.obj=m;
		this.type=MAP;
		this.objClass=Map.class;
	}
	public BlurObject(Set<?> s){
		this.obj=s;
		this.type=SET;
		this.objClass=Set.class;
	}
	public BlurObject(List<?> l){
		this.obj=l;
		this.type=LIST;
		this.objClass=List.class;
	}
	/**
	 * The inner BlurObject is kept as obj, and the as* methods hand the call to it, so any depth
	 * of nesting works.
	 */
	public BlurObject(BlurObject bo){
		this.obj=bo;
		this.type=BLUR_OBJECT;
		if(bo!= null){
			this.objClass=BlurObject.class;
		}
	}
	public BlurObject(int i){
		this.obj=i;
		this.type=INT;
		this.objClass=Integer.class;
	}
	
	public BlurObject(String s){
		this.obj=s;
		this.type=STRING;
		this.objClass=String.class;
	}
	public BlurObject(float f){
		this.obj=f;
		this.type=FLOAT;
		this.objClass=Float.class;
	}
	public BlurObject(double d){
		this.obj=d;
		this.type=DOUBLE;
		this.objClass=Double.class;
	}
	public BlurObject(long l){
		this.obj=l;
		this.type=LONG;
		this.objClass=Long.class;
	}
	
	/**
	 * The given class is stored as is, even if it differs from o's real class; getObjectClass
	 * reports this one.
	 */
	public BlurObject(Object o, Class<? extends Object> objectClass) {
		this.type = OBJECT;
		this.obj = o;
		this.objClass = objectClass;
	}
	public BlurObject(boolean b){
		this.obj=b;
		this.type=BOOLEAN;
		this.objClass=Boolean.class;
	}
	
	/**
	 * 获取存储对象的类型
	 * @return
	 * @exception 
	 */
	public int getType() {
		return this.type;
	}
	/**
	 * 获取对象信息
	 * @return
	 * @exception 
	 */
	public Object asObject(){
		return this.obj;
	}
	/**
	 * For BLUR_OBJECT the inner object itself is returned. Otherwise obj is rewrapped as OBJECT,
	 * so a wrapped int 5 becomes OBJECT whose asInt parses "5".
	 */
	public BlurObject asBlurObject(){
		if(type==BLUR_OBJECT){
			return (BlurObject)obj;
		}
		return new BlurObject(this.obj);
	}
	/**
	 * 获取MAP信息，必须是MAP专用
	 * @return
	 * @exception 
	 */
	public Map<?,?> asMap(){
		// Any type other than MAP gives null, even if obj is a Map.
		if(this.type==MAP){
			return (Map<?, ?>) this.obj;
		}
		return null;
	}
	/**
	 * 获取list信息，必须是list专用
	 * @return
	 * @exception 
	 */
	public List<?> asList(){
		if(this.type==LIST){
			return (List<?>) this.obj;
		}
		return null;
	}
	/**
	 * 获取Set信息，必须是set专用
	 * @return
	 * @exception 
	 */
	public Set<?> asSet(){
		if(this.type==SET){
			return (Set<?>) this.obj;
		}
		return null;
	}
	/**
	 * Long values are narrowed: 5000000000L becomes 705032704. Float and Double values are
	 * truncated toward zero. BOOLEAN, MAP, LIST and SET return 0.
	 */
	public int asInt(){
		if(obj==null){
			return 0;
		}
		if(type==INT){
			return (Integer)obj;
		}
		if(type==LONG){
			return ((Long)obj).intValue();
		}
		if(type==FLOAT){
			return ((Float)obj).intValue();
		}
		if(type==DOUBLE){
			return ((Double)obj).intValue();
		}
		if(type==STRING||type==OBJECT){
			int ret=0;
			try {
				// Text is parsed as a double, then truncated: "3.9" gives 3, "1e3" gives 1000, and
				// "abc" gives 0.
				ret = new Double(Double.parseDouble(obj.toString())).intValue();
			} catch (NumberFormatException e) {
				ret = 0;
			}
			return ret;
		}
		if(type==BLUR_OBJECT){
			return ((BlurObject)obj).asInt();
		}
		return 0;
	}
	
	/**
	 * A null obj gives null. MAP, LIST and SET with a non-null obj fall through to an empty
	 * string.
	 */
	public String asString(){
		if(obj==null){
			return null;
		}
		if(type==STRING){
			return obj.toString();
		}
		if(type==OBJECT){
			return obj.toString();
		}
		if(type==BLUR_OBJECT){
			return ((BlurObject)obj).asString();
		}
		if(type==INT){
			return obj+"";
		}
		if(type==LONG){
			return obj+"";
		}
		if(type==FLOAT){
			return obj+"";
		}
		if(type==DOUBLE){
			return obj+"";
		}
		if(type==BOOLEAN){
			return obj+"";
		}
		return "";
	}
	
	public float asFloat(){
		if(obj==null){
			return 0;
		}
		if(type==INT){
			return ((Integer)obj).floatValue();
		}
		if(type==LONG){
			return ((Long)obj).floatValue();
		}
		if(type==FLOAT){
			return ((Float)obj).floatValue();
		}
		if(type==DOUBLE){
			return ((Double)obj).floatValue();
		}
		if(type==STRING||type==OBJECT){
			float ret=0;
			try {
				// Text is parsed as a double, then narrowed to float, so "0.1" is rounded to the
				// nearest float.
				ret = new Double(Double.parseDouble(obj.toString())).floatValue();
			} catch (NumberFormatException e) {
				ret = 0;
			}
			return ret;
		}
		if(type==BLUR_OBJECT){
			return ((BlurObject)obj).asFloat();
		}
		return 0;
	}
	
	public double asDouble(){
		if(obj==null){
			return 0;
		}
		if(type==INT){
			return ((Integer)obj).doubleValue();
		}
		if(type==LONG){
			return ((Long)obj).doubleValue();
		}
		if(type==FLOAT){
			return ((Float)obj).doubleValue();
		}
		if(type==DOUBLE){
			return ((Double)obj).doubleValue();
		}
		if(type==STRING||type==OBJECT){
			double ret=0;
			try {
				ret = new Double(Double.parseDouble(obj.toString()));
			} catch (NumberFormatException e) {
				ret = 0;
			}
			return ret;
		}
		if(type==BLUR_OBJECT){
			return ((BlurObject)obj).asDouble();
		}
		return 0;
	}
	
	/**
	 * Same dispatch as asInt, but widened to long, so 5000000000L keeps its full value.
	 */
	public long asLong(){
		if(obj==null){
			return 0;
		}
		if(type==INT){
			return ((Integer)obj).longValue();
		}
		if(type==LONG){
			return ((Long)obj).longValue();
		}
		if(type==FLOAT){
			return ((Float)obj).longValue();
		}
		if(type==DOUBLE){
			return ((Double)obj).longValue();
		}
		if(type==STRING||type==OBJECT){
			long ret=0;
			try {
				ret = new Double(Double.parseDouble(obj.toString())).longValue();
			} catch (NumberFormatException e) {
				ret = 0;
			}
			return ret;
		}
		if(type==BLUR_OBJECT){
			return ((BlurObject)obj).asLong();
		}
		return 0;
	}
	
	/**
	 * 将数据转换成指定类型的对象实例，失败返回null
	 * @param objClass
	 * @return
	 */
	public Object asObject(Class<? extends Object> objClass) {
		Object object=null;
		try {
			object=objClass.cast(obj);
		} catch (ClassCastException e) {
			object=null;
		}
		return object;
	}
	
	/**
	 * 获取class类型
	 * @return
	 * @exception 
	 */
	public Class<? extends Object> getObjectClass(){
		// For the MAP, SET and LIST constructors this returns the interface (Map, Set or List),
		// not the concrete class; obj.getClass() is used only when no class was recorded.
		if (this.objClass != null) {
			return this.objClass;
		}else if(obj != null){
			return obj.getClass();
		}else{
			return null;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((obj == null) ? 0 : obj.hashCode());
		result = prime * result	+ ((objClass == null) ? 0 : objClass.hashCode());
		result = prime * result + type;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BlurObject other = (BlurObject) obj;
		if (this.obj == null) {
			if (other.obj != null)
				return false;
		} else if (!this.obj.equals(other.obj))
			return false;
		if (objClass == null) {
			if (other.objClass != null)
				return false;
		} else if (!objClass.equals(other.objClass))
			return false;
		if (type != other.type)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Unlike asString, a null value gives an empty string.
		if(obj != null){
			return obj.toString();
		}else{
			return "";
		}
	}
	
	public static void main(String[] args) {
	}
	
	
	
}
