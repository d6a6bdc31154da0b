/*
 * Holds a tree of typed values in which each node is a leaf pairing a Java object with an integer
 * type code, a keyed map of child nodes, or an indexed list of child nodes, and the isValue, isMap
 * and isArray flags record which role a node currently plays. Constructors and the put/add
 * overloads wrap raw values into leaf nodes, with Java overload resolution choosing the type code,
 * and put/add flip the parent's flags so it stops acting as a leaf. Indexed children share the
 * same child map as keyed children, stored under a tag-prefixed counter key, while a separate list
 * keeps their insertion order for array(). Reads come in four families per type: toX returns a
 * sentinel on mismatch, asX throws unless the stored type matches exactly, cvX converts across
 * types and throws when it cannot, and xValue converts but returns a sentinel instead of throwing.
 * The static ThreadSafe flag only decides which map class is created when a node first gets
 * children.
 */
package com.tortarix.lbs.framework.bean.common;

import com.tortarix.lbs.framework.Framework;
import com.tortarix.lbs.framework.utils.Base64Codec;
import com.tortarix.lbs.framework.utils.JsonUtil;
import com.tortarix.lbs.framework.utils.StringUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TreeObject树形对象<br/>
 * 树形对象目前版本支持的内置类型有：<br/>
 * NULL_TYPE(0);<br/>
 * INTEGER_TYPE(1);<br/>
 * LONG_TYPE(8);<br/>
 * FLOAT_TYPE(9);<br/>
 * DOUBLE_TYPE(64);<br/>
 * BOOLEAN_TYPE(65);<br/>
 * STRING_TYPE(72);<br/>
 * MAP_TYPE(73);<br/>
 * COLLECTION_TYPE(512);<br/>
 * BYTE_TYPE(513);<br/>
 * CHAR_TYPE(520);<br/>
 * SHORT_TYPE(521);<br/>
 * BYTES_TYPE(576);<br/>
 * OBJECT_TYPE(577);<br/>
 * MIX_STRING_TYPE(584);<br/>
 * <br/>
 * The object tree.<br/>
 * @version 0.0.2
 */
public final class TreeObject implements Serializable,Cloneable{
	
	/**
	 * Kept fixed so serialized trees stay readable while the class shape is unchanged; the child
	 * map, index list and counter are serialized with the node since none is transient, and a leaf
	 * whose obj is not Serializable makes writing the whole tree fail.
	 */
	private static final long serialVersionUID = 1L;

	// 线程安全配置
	public static boolean ThreadSafe = false;
	
	// 支持的版本集合
	public static final Set<String> SUPPORTED_VERSION_SET = new HashSet<String>();
	
	// 当前版本
	public static final String VERSION = "0.0.2";
	
	// 空类型
	public static final int NULL_TYPE = 0;
	// 整数类型
	public static final int INTEGER_TYPE = 1;
	// 长整型
	public static final int LONG_TYPE = 8;
	// 浮点类型
	public static final int FLOAT_TYPE = 9;
	// 浮点双精度类型
	public static final int DOUBLE_TYPE = 64;
	// 布尔类型
	public static final int BOOLEAN_TYPE = 65;
	// 字符串类型
	public static final int STRING_TYPE = 72;
	// Map类型
	public static final int MAP_TYPE = 73;
	// 集合类型
	public static final int COLLECTION_TYPE = 512;
	// byte类型
	public static final int BYTE_TYPE = 513;
	// 字符类型
	public static final int CHAR_TYPE = 520;
	// 短整型
	public static final int SHORT_TYPE = 521;
	// 字节数组类型
	public static final int BYTES_TYPE = 576;
	// 对象类型
	public static final int OBJECT_TYPE = 577;
	// 混合字符串,特殊字符自动base64编码
	public static final int MIX_STRING_TYPE = 584;
	
	// 数组索引标记
	private static final String ARRAY_INDEX_TAG = "__TOBJECT_ARRAY__";
	
	// 键值映射
	private Map<String,TreeObject> attMap;
	// 数组索引列表
	private List<Integer> attIndexList;
	// 当前索引
	private int currentIndex;
	//类型
	private int type;
	//对象
	private Object obj;
	// 是否是值
	private boolean isValue;
	// 是否是数组
	private boolean isArray;
	// 是否是Map
	private boolean isMap;
	
	static{
		// Runs once at class load; the set ends up holding the current VERSION together with the
		// earlier version string accepted alongside it.
		SUPPORTED_VERSION_SET.add("0.0.1");
		SUPPORTED_VERSION_SET.add("0.0.2");
	}
	
	
	/**
	 * 空的构造函数
	 */
	public TreeObject(){
		// A node made this way is a leaf with a null obj and type NULL_TYPE, which is 0 and so
		// equals the int field's default; put or add later turns it into a map or array node,
		// which is the usual way to start building a tree.
		isValue = true;
	}
	
	/**
	 * 字符串构造函数
	 * @param obj String对象
	 */
	public TreeObject(String obj){
		// Each single-value constructor sets type, obj and isValue together, leaving isMap and
		// isArray false, so has, get, map and array treat the leaf as childless. A String argument
		// always lands here, so the text is stored as is and never parsed; the (int, String)
		// constructor is the one that parses.
		this.type = STRING_TYPE;
		this.obj = obj;
		this.isValue = true;
	}
	
	/**
	 * 字符串构造函数
	 * @param value String对象
	 * @param isMix 是否是MIX_STRING_TYPE混合字符串 ,false 将等同于默认的字符串构造
	 */
	public TreeObject(String value,boolean isMix){
		// isMix only picks the type code and the text is stored unchanged either way; the
		// difference shows on output, where cvString Base64-encodes a MIX_STRING_TYPE value but
		// returns a STRING_TYPE value as is.
		if(isMix){
			this.type = MIX_STRING_TYPE;
		}else{
			this.type = STRING_TYPE;
		}
		this.obj = value;
		this.isValue = true;
	}
	
	/**
	 * byte构造函数
	 * @param obj byte对象
	 */
	public TreeObject(byte obj){
		// The byte is boxed to a Byte; every reader casts obj to the wrapper class that matches
		// type, so BYTE_TYPE must always travel with a Byte obj.
		this.type = BYTE_TYPE;
		this.obj = obj;
		this.isValue = true;
	}
	
	/**
	 * short构造函数
	 * @param obj short对象
	 */
	public TreeObject(short obj){
		// Boxed to Short; the int-sized converters widen it with intValue, and cvBoolean treats it
		// as true only when it is above zero.
		this.type = SHORT_TYPE;
		this.obj = obj;
		this.isValue = true;
	}
	
	/**
	 * int构造函数
	 * @param obj int对象
	 */
	public TreeObject(int obj){
		// There is no char constructor: a char argument widens to int and picks this overload, so
		// new TreeObject('a') becomes INTEGER_TYPE holding 97. A boxed Integer argument does not
		// come here either, because Java prefers the Object constructor, which needs no unboxing,
		// and the result is OBJECT_TYPE.
		this.type = INTEGER_TYPE;
		this.obj = obj;
		this.isValue = true;
	}
	
	/**
	 * long构造函数
	 * @param obj long对象
	 */
	public TreeObject(long obj){
		// Boxed to Long; int-sized readers narrow it to the low 32 bits, so cvInt on 4294967297L
		// returns 1.
		this.type = LONG_TYPE;
		this.obj = obj;
		this.isValue = true;
	}
	
	/**
	 * float构造函数
	 * @param obj float对象
	 */
	public TreeObject(float obj){
		// Boxed to Float; converters to integer types truncate toward zero, so cvInt on 3.9f gives
		// 3 and on -3.9f gives -3.
		this.type = FLOAT_TYPE;
		this.obj = obj;
		this.isValue = true;
	}
	
	/**
	 * double构造函数
	 * @param obj double对象
	 */
	public TreeObject(double obj){
		// Boxed to Double; cvFloat narrows it with floatValue, which rounds to the nearest float
		// and becomes infinity for values beyond the float range.
		this.type = DOUBLE_TYPE;
		this.obj = obj;
		this.isValue = true;
	}
	
	/**
	 * boolean构造函数
	 * @param obj boolean对象
	 */
	public TreeObject(boolean obj){
		// Only cvBoolean, booleanValue and the string converters have a BOOLEAN_TYPE case; the
		// numeric converters do not, so cvInt throws for it and intValue returns
		// Integer.MIN_VALUE.
		this.type = BOOLEAN_TYPE;
		this.obj = obj;
		this.isValue = true;
	}
	
	/**
	 * byte[]构造函数
	 * @param obj byte[]对象
	 */
	public TreeObject(byte[] obj){
		// The array reference itself is stored and handed back by asBytes and toBytes. equals
		// compares a byte[] obj with Object.equals, that is by identity, so two leaves holding
		// equal contents in different arrays are not equal.
		this.type = BYTES_TYPE;
		this.obj = obj;
		this.isValue = true;
	}
	
	/**
	 * Map映射构造函数
	 * @param obj Map映射对象
	 */
	public TreeObject(Map<String,? extends Object> obj){
		// The map is kept whole as one opaque MAP_TYPE leaf value; its entries do not become child
		// nodes, so has and get see none of them. The (int, Map) constructor is the one that
		// builds keyed children.
		this.type = MAP_TYPE;
		this.obj = obj;
		this.isValue = true;
	}
	
	/**
	 * Map构造函数<br/>
	 * 构造实体为子TreeObject<br/>
	 * 子对象按原键映射
	 * @param valueType 值对应的类型
	 * @param obj Map对象
	 */
	public TreeObject(int valueType,Map<String,? extends Object> obj){
		// A null or empty map leaves every field at its default: not a value, not a map, type
		// NULL_TYPE. Otherwise each entry becomes a child leaf through put, which marks this node
		// as a map and clears isValue. obj.get(key) has static type Object, so the (int, Object)
		// constructor is chosen and string entries are stored unparsed: {"a":"5"} with
		// INTEGER_TYPE gives a child whose obj is the String "5", and casting it in asInt throws
		// ClassCastException.
		if(obj == null || obj.isEmpty()){
			return;
		}
		this.isMap = true;
		for(String key:obj.keySet()){
			this.put(key,new TreeObject(valueType,obj.get(key)));
		}
		// The parent's type is set to the children's type only after the loop; the parent's own
		// obj stays null.
		this.type = valueType;
	}
	
	/**
	 * Collection构造函数
	 * @param obj Collection对象
	 */
	public TreeObject(Collection<? extends Object> obj){
		// Like the Map leaf constructor, the collection is kept whole as one COLLECTION_TYPE
		// value; getCollection and asArray return it, while array() only sees children added with
		// add.
		this.type = COLLECTION_TYPE;
		this.obj = obj;
		this.isValue = true;
	}
	
	/**
	 * Collection构造函数<br/>
	 * 构造后为数组索引子对象<br/>
	 * 构造实体为子TreeObject
	 * @param valueType 值对应的类型
	 * @param obj Collection对象
	 */
	public TreeObject(int valueType,Collection<? extends Object> obj){
		// A null or empty collection leaves every field at its default, so isArray stays false and
		// array() will throw. Each element becomes a child through add in iteration order, and its
		// static type is Object, so strings are stored under valueType without parsing. Null
		// elements are not skipped: they become leaves with a null obj.
		if(obj == null || obj.isEmpty()){
			return;
		}
		for(Object object:obj){
			this.add(new TreeObject(valueType,object));
		}
		// add already sets isArray when isMap is false; these lines fix the final flags
		// regardless, and type records the element type for the whole array.
		this.isArray = true;
		this.isMap = false;
		this.type = valueType;
	}
	
	/**
	 * 对象构造函数
	 * @param obj 对象
	 */
	public TreeObject(Object obj){
		// Chosen for any reference that no narrower overload matches, boxed numbers included: new
		// TreeObject(Long.valueOf(3)) is OBJECT_TYPE, not LONG_TYPE, so asLong throws and cvLong
		// reaches its default case and throws too.
		this.type = OBJECT_TYPE;
		this.obj = obj;
		this.isValue = true;
	}
	
	/**
	 * 对象构造函数，未实现，始终抛出异常
	 * @param obj 对象
	 * @param includeSuperClass 是否包含父类
	 */
	public TreeObject(Object obj,boolean includeSuperClass){
		throw new NullPointerException("当前构造方法未成功实现");
	}
	
	/**
	 * 构造方法<br/>
	 * 根据类型和字符值构造T实体
	 * @param valueType 值对应类型
	 * @param value 字符值
	 */
	public TreeObject(int valueType,String value){
		// type and isValue are set before parsing, so a null value still yields a typed leaf with
		// a null obj. Numeric parse failures do not throw but fall back to the type's MIN_VALUE,
		// so INTEGER_TYPE with "12a" stores Integer.MIN_VALUE and a stored MIN_VALUE cannot be
		// told apart from bad input afterwards.
		this.type = valueType;
		this.isValue = true;
		if(value == null){
			this.obj = null;
			return;
		}
		switch(valueType){
			case BYTE_TYPE:
				try{
					// BYTE_TYPE text is Base64 and only the first decoded byte is kept; text that
					// decodes to no bytes hits the index error and stores Byte.MIN_VALUE, which is
					// -128.
					this.obj = Base64Codec.decode(value.toCharArray())[0];
				}catch(ArrayIndexOutOfBoundsException e){
					this.obj = Byte.MIN_VALUE;
				}
				break;
			case SHORT_TYPE:
				try{
					this.obj = Short.parseShort(value);
				}catch(NumberFormatException e){
					this.obj = Short.MIN_VALUE;
				}
				break;
			case CHAR_TYPE:
				try{
					// Only the first character is kept, so "xyz" stores 'x', and an empty string
					// stores the NUL character.
					this.obj = value.toCharArray()[0];
				}catch(ArrayIndexOutOfBoundsException e){
					this.obj = '\0';
				}
				break;
			case INTEGER_TYPE:
				try{
					this.obj = Integer.parseInt(value);
				}catch(NumberFormatException e){
					this.obj = Integer.MIN_VALUE;
				}
				break;
			case LONG_TYPE:
				try{
					this.obj = Long.parseLong(value);
				}catch(NumberFormatException e){
					this.obj = Long.MIN_VALUE;
				}
				break;
			case FLOAT_TYPE:
				try{
					this.obj = Float.parseFloat(value);
				}catch(NumberFormatException e){
					// Float.MIN_VALUE is the smallest positive float rather than the most negative
					// one, so this fallback is a tiny positive number; the same holds for
					// Double.MIN_VALUE in the next case.
					this.obj = Float.MIN_VALUE;
				}
				break;
			case DOUBLE_TYPE:
				try{
					this.obj = Double.parseDouble(value);
				}catch(NumberFormatException e){
					this.obj = Double.MIN_VALUE;
				}
				break;
			case BOOLEAN_TYPE:
				// Boolean.parseBoolean never throws: only "true" in any letter case gives true, so
				// "TRUE" stores true while "yes" or "1" store false. The converters later compare
				// text with an exact, case-sensitive "true".
				this.obj = Boolean.parseBoolean(value);
				break;
			case MIX_STRING_TYPE:
				// The text is decoded here and stored in decoded form; cvString and stringValue
				// encode it again on output, so parsing and then printing round-trips through
				// Base64Codec.
				this.obj = Base64Codec.decode(value);
				break;
			case STRING_TYPE:
				this.obj = value;
				break;
			case BYTES_TYPE:
				// The whole decoded array is stored, unlike BYTE_TYPE, which keeps only the first
				// byte.
				this.obj = Base64Codec.decode(value.toCharArray());
				break;
			case MAP_TYPE:
			case COLLECTION_TYPE:
				// MAP_TYPE and COLLECTION_TYPE cannot be built from text, OBJECT_TYPE has no text
				// form, and any other code, NULL_TYPE included, falls to default; all of these
				// throw ClassCastException, which aborts construction, so no half-built node
				// escapes.
				throw new ClassCastException(VERSION + " 版本不支持解析Map或者Collection字符串转换称对应的对象");
			case OBJECT_TYPE:
				throw new ClassCastException();
			default:
				throw new ClassCastException(valueType + " 数据类型未知，无法从串 "+ value + " 转换出存储类型");
		}
	}
	
	/**
	 * 构造方法<br/>
	 * 根据类型和对象值构造T实体
	 * @param valueType 值对应类型
	 * @param value 对象值
	 */
	public TreeObject(int valueType,Object value){
		// value is stored without checking that its class fits valueType. The typed readers cast
		// obj to the wrapper class for type, so a mismatch such as INTEGER_TYPE with a Long
		// surfaces later as ClassCastException from asInt or cvInt.
		this.type = valueType;
		this.obj = value;
		this.isValue = true;
	}
	
	/**
	 * 是否有给定的映射对象
	 * @param key 给定的映射键
	 * @return 是否有给定的映射对象
	 */
	public boolean has(String key){
		// Answers true only for nodes marked as map, so an array-only node answers false for every
		// key even though its children sit in attMap. Blank keys are rejected up front, matching
		// put, which refuses them.
		if(!this.isMap || StringUtils.isNullOrBlank(key) || this.attMap == null || this.attMap.isEmpty()){
			return false;
		}
		return this.attMap.containsKey(key);
	}
	
	/**
	 * 当前节点的子节点宽度
	 * @return 当前宽度
	 */
	public int width(){
		throw new NullPointerException(VERSION + " 不支持宽度 width 获取");
	}
	
	/**
	 * 当前节点的深度
	 * @return 当前深度
	 */
	public int depth(){
		throw new NullPointerException(VERSION + " 不支持深度 depth 获取");
	}
	
	/**
	 * Map映射子对象
	 * @param key 给定键
	 * @param value T子对象
	 * @return 子对象
	 */
	public TreeObject put(final String key,final TreeObject value){
		// A null value, or a null or blank key, throws here instead of being ignored, unlike
		// add(TreeObject), which silently skips null. Putting into a node demotes it from array
		// and from value: isArray goes false, so array() throws afterwards even if add was called
		// earlier, and any obj is kept but no longer returned by the value readers.
		if(StringUtils.isNullOrBlank(key) || value == null){
			throw new NullPointerException("给定键 " + key + " 或值为空，无法添加子t对象");
		}
		this.isMap = true;
		this.isArray = false;
		this.isValue = false;
		// The child map is created lazily, and its class depends on ThreadSafe at this moment;
		// changing ThreadSafe later leaves this node's map as it is. ConcurrentHashMap rejects
		// null keys and values, which the check above already excludes.
		if(this.attMap == null){
			if(ThreadSafe){
				this.attMap = new ConcurrentHashMap<String,TreeObject>();
			}else{
				this.attMap = new HashMap<String,TreeObject>();
			}
		}
		// An existing key is overwritten and its old child dropped; the new child is returned, so
		// a caller can keep building inside it.
		this.attMap.put(key,value);
		return value;
	}
	
	/**
	 * Map映射子对象<br/>
	 * 默认为String数据类型
	 * @param key 给定键
	 * @param value 部分字符串值
	 * @return 子对象{@link TreeObject}
	 */
	public TreeObject put(final String key,final String value){
		// The text is stored as STRING_TYPE without parsing; a null string still builds a leaf
		// with a null obj, so only the key check can reject the call.
		return this.put(key,new TreeObject(value));
	}
	
	/**
	 * Map映射子对象<br/>
	 * 默认为String数据类型
	 * @param key 给定键
	 * @param value 部分字符串值
	 * @param isMix 是否是特殊混合字符串
	 * @return 子对象{@link TreeObject}
	 */
	public TreeObject put(final String key,final String value,boolean isMix){
		// Same as the two-argument form, but lets the caller mark the child as MIX_STRING_TYPE so
		// it is Base64-encoded on output.
		return this.put(key,new TreeObject(value,isMix));
	}
	
	/**
	 * Map映射构造方法<br/>
	 * @param key 键字符
	 * @param value byte 对象
	 * @return
	 */
	public TreeObject put(String key,byte value){
		// Each primitive put wraps the value with the matching single-value constructor; a boxed
		// argument such as an Integer picks put(String, Object) instead and becomes OBJECT_TYPE.
		return this.put(key,new TreeObject(value));
	}
	
	/**
	 * Map映射构造方法<br/>
	 * @param key 键字符
	 * @param value short 对象
	 * @return
	 */
	public TreeObject put(String key,short value){
		return this.put(key,new TreeObject(value));
	}
	
	/**
	 * Map映射构造方法<br/>
	 * @param key 键字符
	 * @param value int 对象
	 * @return
	 */
	public TreeObject put(String key,int value){
		return this.put(key,new TreeObject(value));
	}
	
	/**
	 * Map映射构造方法<br/>
	 * @param key 键字符
	 * @param value long 对象
	 * @return
	 */
	public TreeObject put(String key,long value){
		return this.put(key,new TreeObject(value));
	}
	
	/**
	 * Map映射构造方法<br/>
	 * @param key 键字符
	 * @param value float 对象
	 * @return
	 */
	public TreeObject put(String key,float value){
		return this.put(key,new TreeObject(value));
	}
	
	/**
	 * Map映射构造方法<br/>
	 * @param key 键字符
	 * @param value double 对象
	 * @return
	 */
	public TreeObject put(String key,double value){
		return this.put(key,new TreeObject(value));
	}
	
	/**
	 * Map映射构造方法<br/>
	 * @param key 键字符
	 * @param value boolean 对象
	 * @return
	 */
	public TreeObject put(String key,boolean value){
		return this.put(key,new TreeObject(value));
	}
	
	/**
	 * Map映射构造方法<br/>
	 * @param key 键字符
	 * @param value byte[] 对象
	 * @return
	 */
	public TreeObject put(String key,byte[] value){
		return this.put(key,new TreeObject(value));
	}
	
	/**
	 * Map映射子对象<br/>
	 * @param key 给定键
	 * @param value Map
	 * @return 子对象{@link TreeObject}
	 */
	public TreeObject put(final String key,final Map<String, ? extends Object> value){
		// The map becomes a single MAP_TYPE leaf under key, not a subtree, so
		// get(key).has(innerKey) is false.
		return this.put(key,new TreeObject(value));
	}
	
	/**
	 * Map全量映射子对象<br/>
	 * @param valueType 值要转换的类型
	 * @param value 给定值
	 * @return 子对象{@link TreeObject}
	 */
	public Map<String,TreeObject> putAll(int valueType,final Map<String, ? extends Object> value){
		// Returns a new map holding only the children created here, keyed like the input, not the
		// node's own attMap. Null input yields an empty map and changes nothing, while blank keys
		// and null values are skipped rather than throwing as put would.
		Map<String,TreeObject> map = new HashMap<String,TreeObject>();
		if(value == null){
			return map;
		}
		for(String k:value.keySet()){
			if(StringUtils.isNullOrBlank(k)){
				continue;
			}
			// For example with INTEGER_TYPE, {"n":"42"} yields a child holding Integer 42,
			// {"m":7L} a child holding the Long 7 under INTEGER_TYPE, and {"x":"abc"} a child
			// holding Integer.MIN_VALUE. A parse that throws, such as MAP_TYPE with a String,
			// stops the loop, and the entries already handled stay put.
			Object o = value.get(k);
			if(o == null){
				continue;
			}
			// A String is parsed into valueType; any other object is stored as is under valueType.
			TreeObject to = o instanceof String ? this.put(k,valueType,(String)o) : this.put(k,valueType,o);
			if(to == null){
				continue;
			}
			map.put(k,to);
		}
		return map;
	}
	
	/**
	 * Map映射子对象<br/>
	 * @param key 给定键
	 * @param value Collection
	 * @return 子对象{@link TreeObject}
	 */
	public TreeObject put(String key,Collection<? extends Object> value){
		// The collection is stored whole as a COLLECTION_TYPE leaf; it is read back with
		// getCollection, not array().
		return this.put(key,new TreeObject(value));
	}
	
	/**
	 * Map映射构造方法<br/>
	 * @param key 键字符
	 * @param value Object对象
	 * @return 子对象{@link TreeObject}
	 */
	public TreeObject put(String key,Object value){
		// Catches every reference not matched by a narrower overload, boxed primitives included,
		// and labels it OBJECT_TYPE.
		return this.put(key,new TreeObject(value));
	}
	
	/**
	 * Map映射构造方法<br/>
	 * @param key 键字符
	 * @param valueType 值对应的类型
	 * @param value String 值
	 * @return 子对象{@link TreeObject}
	 */
	public TreeObject put(final String key,final int valueType,final String value){
		// Parses value into valueType with the same rules and MIN_VALUE fallbacks as the (int,
		// String) constructor; unsupported type codes throw before anything is stored.
		return this.put(key,new TreeObject(valueType,value));
	}
	
	/**
	 * Map映射构造方法<br/>
	 * @param key 键字符
	 * @param valueType 值对应的类型
	 * @param value Object 值
	 * @return 子对象{@link TreeObject}
	 */
	public TreeObject put(final String key,final int valueType,final Object value){
		// No parsing and no class check; the child simply carries valueType alongside the given
		// object.
		return this.put(key,new TreeObject(valueType,value));
	}
	
	/**
	 * 获取映射的对象<br/>
	 * @param key 字符串键
	 * @return 给定的T对象{@link TreeObject}
	 */
	public TreeObject get(final String key){
		// Returns null both for a missing key and for any node not marked as map, so callers
		// cannot tell these apart; the child returned is the live node, and changes to it show in
		// this tree.
		if(!this.isMap || StringUtils.isNullOrBlank(key) || this.attMap == null || this.attMap.isEmpty()){
			return null;
		}
		return this.attMap.get(key);
	}
	
	/**
	 * 获取Map中映射的对象<br/>
	 * @param key 字符串键
	 * @return 给定的字符串值
	 * @throws ClassCastException
	 */
	public String getString(final String key) throws ClassCastException{
		// A missing key gives null, but a present child that is not STRING_TYPE throws through
		// asString; a MIX_STRING_TYPE child throws here and is read with getMix instead.
		TreeObject to = this.get(key);
		if(to == null){
			return null;
		}
		return to.asString();
	}
	
	/**
	 * 获取Map中映射的对象<br/>
	 * @param key 字符串键
	 * @return 给定的字符串混合值
	 * @throws ClassCastException
	 */
	public String getMix(final String key) throws ClassCastException{
		TreeObject to = this.get(key);
		if(to == null){
			return null;
		}
		return to.asMixString();
	}
	
	/**
	 * 获取Map中映射的对象<br/>
	 * @param key 字符串键
	 * @return 给定的字节值
	 * @throws ClassCastException
	 */
	public byte getByte(final String key) throws ClassCastException{
		// A missing key returns Byte.MIN_VALUE (-128), the same value a stored -128 returns, so
		// has(key) is needed when the two must be told apart.
		TreeObject to = this.get(key);
		if(to == null){
			return Byte.MIN_VALUE;
		}
		return to.asByte();
	}
	
	/**
	 * 获取Map中映射的对象<br/>
	 * @param key 字符串键
	 * @return 给定的短整型值
	 * @throws ClassCastException
	 */
	public short getShort(final String key) throws ClassCastException{
		TreeObject to = this.get(key);
		if(to == null){
			return Short.MIN_VALUE;
		}
		return to.asShort();
	}
	
	/**
	 * 获取Map中映射的对象<br/>
	 * @param key 字符串键
	 * @return 给定的整型值
	 * @throws ClassCastException
	 */
	public int getInt(final String key) throws ClassCastException{
		// As with the other primitive getters, absence maps to the type's MIN_VALUE and a type
		// mismatch throws without converting: a child stored with put(key, 5L) makes getInt(key)
		// throw, because asInt accepts only INTEGER_TYPE.
		TreeObject to = this.get(key);
		if(to == null){
			return Integer.MIN_VALUE;
		}
		return to.asInt();
	}
	
	/**
	 * 获取Map中映射的对象<br/>
	 * @param key 字符串键
	 * @return 给定的长整型值
	 * @throws ClassCastException
	 */
	public long getLong(final String key) throws ClassCastException{
		TreeObject to = this.get(key);
		if(to == null){
			return Long.MIN_VALUE;
		}
		return to.asLong();
	}
	
	/**
	 * 获取Map中映射的对象<br/>
	 * @param key 字符串键
	 * @return 给定的浮点型值
	 * @throws ClassCastException
	 */
	public float getFloat(final String key) throws ClassCastException{
		TreeObject to = this.get(key);
		if(to == null){
			return Float.MIN_VALUE;
		}
		return to.asFloat();
	}
	
	/**
	 * 获取Map中映射的对象<br/>
	 * @param key 字符串键
	 * @return 给定的浮点双精度型值
	 * @throws ClassCastException
	 */
	public double getDouble(final String key) throws ClassCastException{
		TreeObject to = this.get(key);
		if(to == null){
			return Double.MIN_VALUE;
		}
		return to.asDouble();
	}
	
	/**
	 * 获取Map中映射的对象<br/>
	 * @param key 字符串键
	 * @return 给定的布尔值
	 * @throws ClassCastException
	 */
	public boolean getBoolean(final String key) throws ClassCastException{
		// Absence returns false, which cannot be told apart from a stored false.
		TreeObject to = this.get(key);
		if(to == null){
			return false;
		}
		return to.asBoolean();
	}
	
	/**
	 * 获取Map中映射的对象<br/>
	 * @param key 字符串键
	 * @return 给定的字节数组值
	 * @throws ClassCastException 
	 */
	public byte[] getBytes(final String key) throws ClassCastException{
		// Returns the stored array itself, so writes into it change the tree's value.
		TreeObject to = this.get(key);
		if(to == null){
			return null;
		}
		return to.asBytes();
	}
	
	/**
	 * 获取Map中映射的对象<br/>
	 * @param key 字符串键
	 * @return 给定的Map对象
	 * @throws ClassCastException
	 */
	public Map<String,? extends Object> getMap(final String key) throws ClassCastException{
		TreeObject to = this.get(key);
		if(to == null){
			return null;
		}
		return to.asMap();
	}
	
	/**
	 * 获取树形结构中映射的集合对象<br/>
	 * @param key 字符串键
	 * @return 给定的Collection对象
	 * @throws ClassCastException
	 */
	public Collection<? extends Object> getCollection(final String key) throws ClassCastException{
		// Reads a COLLECTION_TYPE leaf through asArray; a child built as an array of nodes with
		// add or the (int, Collection) constructor is not a value and throws here.
		TreeObject to = this.get(key);
		if(to == null){
			return null;
		}
		return to.asArray();
	}
	
	/**
	 * 数组索引T子对象<br/>
	 * @param o T子对象，为空时忽略
	 */
	public synchronized void add(final TreeObject o){
		// A null child is ignored rather than rejected. The method is synchronized on this node,
		// so two concurrent add calls get distinct indexes; put and the readers take no lock.
		if(o == null){
			return;
		}
		if(this.attIndexList == null){
			this.attIndexList = new LinkedList<Integer>();
		}
		// The counter is pre-incremented, so the first child gets index 1 and key ARRAY_INDEX_TAG
		// + "1", the second "2", and so on. The index list records that order for array(), because
		// the hash map holding the children keeps no order.
		this.attIndexList.add(++this.currentIndex);
		if(this.attMap == null){
			this.attMap = ThreadSafe ? new ConcurrentHashMap<String,TreeObject>() : new HashMap<String,TreeObject>();
		}
		// Indexed children live in the same attMap as keyed ones, kept apart only by the tag
		// prefix on their keys; on a map node, map() and mapKeys() therefore also expose these tag
		// keys.
		this.attMap.put(ARRAY_INDEX_TAG + this.currentIndex,o);
		// A node already marked as map stays a map and never becomes an array, so array() throws
		// for it even though children were added; only nodes that were never put into become
		// arrays.
		if(!this.isMap){
			this.isArray = true;
		}
		this.isValue = false;
	}
	
	/**
	 * 数组索引映射子对象<br/>
	 * @param value String
	 */
	public void add(final String value){
		// A null string is not skipped: it is wrapped into a leaf with a null obj and added.
		this.add(new TreeObject(value));
	}
	
	/**
	 * 数组索引映射子对象<br/>
	 * @param value 部分字符串值
	 * @param isMix 是否是特殊混合字符串
	 */
	public void add(final String value,boolean isMix){
		this.add(new TreeObject(value,isMix));
	}
	
	/**
	 * 数组索引T子对象<br/>
	 * @param value byte 对象
	 */
	public void add(final byte value){
		this.add(new TreeObject(value));
	}
	
	/**
	 * 数组索引T子对象<br/>
	 * @param value short 对象
	 */
	public void add(final short value){
		this.add(new TreeObject(value));
	}
	
	/**
	 * 数组索引T子对象<br/>
	 * @param value int 对象
	 */
	public void add(final int value){
		this.add(new TreeObject(value));
	}
	
	/**
	 * 数组索引T子对象<br/>
	 * @param value long 对象
	 */
	public void add(final long value){
		this.add(new TreeObject(value));
	}
	
	/**
	 * 数组索引T子对象<br/>
	 * @param value float 对象
	 */
	public void add(final float value){
		this.add(new TreeObject(value));
	}
	
	/**
	 * 数组索引T子对象<br/>
	 * @param value double 对象
	 */
	public void add(final double value){
		this.add(new TreeObject(value));
	}
	
	/**
	 * 数组索引T子对象<br/>
	 * @param value boolean 对象
	 */
	public void add(final boolean value){
		this.add(new TreeObject(value));
	}
	
	/**
	 * 数组索引T子对象<br/>
	 * @param value byte[] 对象
	 */
	public void add(final byte[] value){
		this.add(new TreeObject(value));
	}
	
	/**
	 * 数组索引T子对象<br/>
	 * @param value Map对象
	 */
	public void add(final Map<String, ? extends Object> value){
		// Unlike the other add overloads, a null map throws NullPointerException; a non-null map
		// is added as one MAP_TYPE element.
		if(value == null){
			throw new NullPointerException("");
		}
		this.add(new TreeObject(value));
	}
	
	/**
	 * 数组全量索引子对象<br/>
	 * @param valueType 值要转换的类型
	 * @param value 给定值
	 */
	public void addAllValue(final int valueType,final Map<String, ? extends Object> value){
		// Keys are dropped and only values become indexed children, in the map's iteration order,
		// which for a HashMap is unspecified; null values are skipped. Each value's static type is
		// Object, so it is stored under valueType unparsed.
		if(value == null){
			return;
		}
		for(Object o : value.values()){
			if(o == null){
				continue;
			}
			this.add(new TreeObject(valueType,o));
		}
	}
	
	/**
	 * 数组索引T子对象<br/>
	 * @param value collection
	 */
	public void add(final Collection<? extends Object> value){
				// The collection is added as one COLLECTION_TYPE element, and a null collection
				// becomes a leaf with a null obj; addAll is the one that adds each element
				// separately.
				this.add(new TreeObject(value));
	}
	
	/**
	 * 数组全量索引子对象<br/>
	 * @param valueType 值要转换的类型
	 * @param value 给定值
	 */
	public void addAll(final int valueType,final Collection<? extends Object> value){
		// Each non-null element becomes its own indexed child in iteration order; strings are
		// stored under valueType without parsing, since the element's static type is Object.
		if(value == null){
			return;
		}
		for(Object object : value){
			if(object == null){
				continue;
			}
			this.add(new TreeObject(valueType,object));
		}
	}
	
	/**
	 * 数组索引T子对象<br/>
	 * @param valueType 值对应类型
	 * @param value 字符值
	 */
	public void add(final int valueType,final String value){
		// Parsing happens in the constructor before add runs, so an unsupported type throws and
		// leaves the index counter unchanged.
		this.add(new TreeObject(valueType,value));
	}
	
	/**
	 * 数组索引T子对象<br/>
	 * @param valueType 值对应类型
	 * @param value 对象值
	 */
	public void add(final int valueType,final Object value){
		this.add(new TreeObject(valueType,value));
	}
	
	/**
	 * 返回整形值，非INTEGER_TYPE返回MIN_VALUE
	 * @return 给定的值
	 */
	public int toInt(){
		// Never throws on a mismatch: non-value nodes, a null obj and any type other than
		// INTEGER_TYPE all give Integer.MIN_VALUE, with no conversion, so a LONG_TYPE 5 also
		// yields MIN_VALUE.
		if(!this.isValue || this.obj == null || this.type != INTEGER_TYPE){
			return Integer.MIN_VALUE;
		}
		return (Integer)this.obj;
	}
	
	/**
	 * 默认返回原数据类型，存在强制转换异常的可能<br/>
	 * 故一般风格异常处理
	 * @return 给定的值
	 * @throws ClassCastException 
	 */
	public int asInt() throws ClassCastException{
		// The type code is checked before obj, so an INTEGER_TYPE leaf with a null obj returns
		// Integer.MIN_VALUE instead of throwing.
		if(!this.isValue || this.type != INTEGER_TYPE){
			throw new ClassCastException("当前存储值非单纯值或者非 INTEGER_TYPE 类型");
		}
		if(this.obj != null){
			return (Integer)this.obj;
		}
		return Integer.MIN_VALUE;
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 数值类型按宽度转换，字符串类型解析数字，字符类型取数字值<br/>
	 * 值为空时返回MIN_VALUE，无法转换时抛出ClassCastException
	 * @return 给定的值
	 * @throws ClassCastException 
	 */
	public int cvInt() throws ClassCastException{
		// Unlike asInt, numeric, character and text types are all accepted; only a non-value node,
		// unparsable text or a type without a case throws. The null check runs before the switch,
		// so a null obj returns MIN_VALUE for every type, including types the switch would reject.
		if(!this.isValue){
			throw new ClassCastException("非单纯值类型");
		}

// 初始化返回值
		int v;
		if(this.obj == null){
			return Integer.MIN_VALUE;
		}
		switch(this.type){
			case INTEGER_TYPE:
				v = (Integer)this.obj;
				break;
			case LONG_TYPE:
				// Narrowing keeps the low 32 bits, so 4294967297L becomes 1.
				v = ((Long)this.obj).intValue();
				break;
			case FLOAT_TYPE:
				// Float-to-int truncates toward zero and clamps out-of-range values to
				// Integer.MAX_VALUE or MIN_VALUE; NaN becomes 0.
				v = ((Float)this.obj).intValue();
				break;
			case DOUBLE_TYPE:
				v = ((Double)this.obj).intValue();
				break;
			case STRING_TYPE:
				try{
					// Parsing is strict decimal, so " 12" with a space or "1.5" fails and is
					// reported as ClassCastException.
					v = Integer.parseInt((String)this.obj);
				}catch(NumberFormatException e){
					throw new ClassCastException("无法从 STRING_TYPE 转换为 INTEGER_TYPE 输出");
				}
				break;
			case BYTE_TYPE:
				v = ((Byte)this.obj).intValue();
				break;
			case CHAR_TYPE:
				// Character.digit gives the decimal value of a digit character and -1 for anything
				// else, so '7' gives 7 and 'x' gives -1 rather than an exception.
				v = Character.digit(((Character)this.obj).charValue(),10);
				break;
			case SHORT_TYPE:
				v = ((Short)this.obj).intValue();
				break;
			case MIX_STRING_TYPE:
				try{
					// A MIX_STRING_TYPE value is held decoded, so it parses like plain text here.
					v = Integer.parseInt((String)this.obj);
				}catch(NumberFormatException e){
					throw new ClassCastException("无法从 MIX_STRING_TYPE 转换为 INTEGER_TYPE 输出");
				}
				break;
			default:
				throw new ClassCastException("不可转换为 INTEGER_TYPE 的类型："+ this.type);
		}
		return v;
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 不抛出类型转换异常，无法转换时返回MIN_VALUE
	 * @return 给定的值
	 */
	public int intValue(){
		// 非单纯值类型
		if(!this.isValue || this.obj == null){
			// Same conversions as cvInt, but each parse failure or unsupported type becomes
			// Integer.MIN_VALUE: bad text such as "12a" and types without a case such as
			// BOOLEAN_TYPE both land there.
			return Integer.MIN_VALUE; 
		}
		// 初始化返回值
		int v;
		switch(this.type){
			case INTEGER_TYPE:
				v = (Integer)this.obj;
				break;
			case LONG_TYPE:
				v = ((Long)this.obj).intValue();
				break;
			case FLOAT_TYPE:
				v = ((Float)this.obj).intValue();
				break;
			case DOUBLE_TYPE:
				v = ((Double)this.obj).intValue();
				break;
			case STRING_TYPE:
				try{
					v = Integer.parseInt((String)this.obj);
				}catch(NumberFormatException e){
					v = Integer.MIN_VALUE;
				}
				break;
			case BYTE_TYPE:
				v = ((Byte)this.obj).intValue();
				break;
			case CHAR_TYPE:
				v = Character.digit(((Character)this.obj).charValue(),10);
				break;
			case SHORT_TYPE:
				v = ((Short)this.obj).intValue();
				break;
			case MIX_STRING_TYPE:
				try{
					v = Integer.parseInt((String)this.obj);
				}catch(NumberFormatException e){
					v = Integer.MIN_VALUE;
				}
				break;
			default:
				v = Integer.MIN_VALUE;
		}
		return v;
	}
	
	/**
	 * 返回长整型值，非LONG_TYPE返回MIN_VALUE
	 * @return 给定的值
	 */
	public long toLong(){
		// Exact LONG_TYPE only: an INTEGER_TYPE 5 is not widened and yields Long.MIN_VALUE.
		if(!this.isValue || this.obj == null || this.type != LONG_TYPE){
			return Long.MIN_VALUE;
		}
		return (Long)this.obj;
	}
	
	/**
	 * 默认返回原数据类型，存在强制转换异常的可能<br/>
	 * 故一般风格异常处理
	 * @return 给定的值
	 * @throws ClassCastException 
	 */
	public long asLong() throws ClassCastException{
		// Same order of checks as asInt, so a LONG_TYPE leaf with a null obj returns
		// Long.MIN_VALUE.
		if(!this.isValue || this.type != LONG_TYPE){
			throw new ClassCastException("当前存储值非单纯值或者非 LONG_TYPE 类型");
		}
		if(this.obj != null){
			return (Long)this.obj;
		}
		return Long.MIN_VALUE;
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 数值类型按宽度转换，字符串类型解析数字，字符类型取数字值<br/>
	 * 值为空时返回MIN_VALUE，无法转换时抛出ClassCastException
	 * @return 给定的值
	 * @throws ClassCastException 
	 */
	public long cvLong() throws ClassCastException{
		// Mirrors cvInt with a long result; floating sources truncate toward zero, so 2.9d becomes
		// 2, and a CHAR_TYPE 'x' becomes -1 through Character.digit.
		if(!this.isValue){
			throw new ClassCastException("非单纯值类型");
		}

// 初始化返回值
		long v;
		if(this.obj == null){
			return Long.MIN_VALUE;
		}
		switch(this.type){
			case INTEGER_TYPE:
				v = ((Integer)this.obj).intValue();
				break;
			case LONG_TYPE:
				v = (Long)this.obj;
				break;
			case FLOAT_TYPE:
				v = ((Float)this.obj).longValue();
				break;
			case DOUBLE_TYPE:
				v = ((Double)this.obj).longValue();
				break;
			case STRING_TYPE:
				try{
					v = Long.parseLong((String)this.obj);
				}catch(NumberFormatException e){
					throw new ClassCastException("无法从 STRING_TYPE 转换为 LONG_TYPE 输出");
				}
				break;
			case BYTE_TYPE:
				v = ((Byte)this.obj).longValue();
				break;
			case CHAR_TYPE:
				v = Character.digit(((Character)this.obj).charValue(),10);
				break;
			case SHORT_TYPE:
				v = ((Short)this.obj).longValue();
				break;
			case MIX_STRING_TYPE:
				try{
					v = Long.parseLong((String)this.obj);
				}catch(NumberFormatException e){
					throw new ClassCastException("无法从 MIX_STRING_TYPE 转换为 LONG_TYPE 输出");
				}
				break;
			default:
				throw new ClassCastException("不可转换为 LONG_TYPE 的类型："+ this.type);
		}
		return v;
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 不抛出类型转换异常，无法转换时返回MIN_VALUE
	 * @return 给定的值
	 */
	public long longValue(){
		// 非单纯值类型
		if(!this.isValue || this.obj == null){
			// Same conversions as cvLong, with unparsable text and unsupported types returning
			// Long.MIN_VALUE instead of throwing.
			return Long.MIN_VALUE; 
		}
		// 初始化返回值
		long v;
		switch(this.type){
			case INTEGER_TYPE:
				v = ((Integer)this.obj).intValue();
				break;
			case LONG_TYPE:
				v = ((Long)this.obj).longValue();
				break;
			case FLOAT_TYPE:
				v = ((Float)this.obj).longValue();
				break;
			case DOUBLE_TYPE:
				v = ((Double)this.obj).longValue();
				break;
			case STRING_TYPE:
				try{
					v = Long.parseLong((String)this.obj);
				}catch(NumberFormatException e){
					v = Long.MIN_VALUE;
				}
				break;
			case BYTE_TYPE:
				v = ((Byte)this.obj).longValue();
				break;
			case CHAR_TYPE:
				v = Character.digit(((Character)this.obj).charValue(),10);
				break;
			case SHORT_TYPE:
				v = ((Short)this.obj).longValue();
				break;
			case MIX_STRING_TYPE:
				try{
					v = Long.parseLong((String)this.obj);
				}catch(NumberFormatException e){
					v = Long.MIN_VALUE;
				}
				break;
			default:
				v = Long.MIN_VALUE;
		}
		return v;
	}
	
	@Override
	public String toString(){
		// With Framework.Debug on, the node is rendered through JsonUtil; otherwise Object's
		// default class-and-hash text is returned, so logging a node then shows none of its
		// content.
		if(Framework.Debug){
			return JsonUtil.getJsonStringFromObject(this).toString();
		}
		return super.toString();
	}
	
	/**
	 * 默认返回原数据类型，存在强制转换异常的可能<br/>
	 * 故一般风格异常处理
	 * @return 给定的字符串值
	 * @throws ClassCastException 
	 */
	public String asString() throws ClassCastException{
		// Only STRING_TYPE passes; a MIX_STRING_TYPE leaf throws even though it also holds text.
		if(!this.isValue || this.type != STRING_TYPE){
			throw new ClassCastException("当前存储值非单纯值或者非 STRING_TYPE 类型");
		}
		if(this.obj != null){
			return this.obj.toString();
		}
		return null;
	}
	
	/**
	 * 根据原数据类型返回相关的字符串表示值，自动转换<br/>
	 * 值为空时返回空字符串""，非单纯值返回对象默认字符串<br/><br/>
	 * 	BOOLEAN_TYPE -> "true"/"false"<br/>
	 * 	BYTE_TYPE -> BASE64编码字符串<br/>
	 * 	CHAR_TYPE -> 字符<br/>
	 * 	BYTES_TYPE -> BASE64编码字符串<br/>
	 * 	MIX_STRING_TYPE -> BASE64编码后字符串<br/>
	 * 	其他类型 -> toString()<br/>
	 * @return 给定的字符串值
	 * @throws ClassCastException 
	 */
	public String cvString() throws ClassCastException{
		// The null test comes before the value test, so any node with a null obj, such as a map or
		// array node started from the no-argument constructor, returns "". A non-value node that
		// still has an obj returns Object's class-and-hash text, not a rendering of its children.
		if(this.obj == null){
			return "";
		}
		if(!this.isValue){
			return super.toString();
		}
		String v;
		switch(this.type){
			case INTEGER_TYPE:
				v = Integer.toString((Integer)this.obj);
				break;
			case LONG_TYPE:
				v = Long.toString((Long)this.obj);
				break;
			case FLOAT_TYPE:
				v = Float.toString((Float)this.obj);
				break;
			case DOUBLE_TYPE:
				v = Double.toString((Double)this.obj);
				break;
			case BOOLEAN_TYPE:
				v = Boolean.toString((Boolean)this.obj);
				break;
			case STRING_TYPE:
				v = this.obj.toString();
				break;
			case MAP_TYPE:
			case COLLECTION_TYPE:
				v = this.obj.toString();
				break;
			case BYTE_TYPE:
				// A single byte is Base64-encoded, matching the BYTE_TYPE parser, which decodes
				// text and keeps the first byte, so parsing and then printing gives encoded text
				// again.
				v = new String(Base64Codec.encode(new byte[]{(Byte)this.obj}));
				break;
			case CHAR_TYPE:
				v = String.valueOf(this.obj);
				break;
			case SHORT_TYPE:
				v = Short.toString((Short)this.obj);
				break;
			case BYTES_TYPE:
				v = new String(Base64Codec.encode((byte[])this.obj));
				break;
			case MIX_STRING_TYPE:
				// MIX_STRING_TYPE text is kept decoded in obj and encoded only on output, so
				// characters the surrounding format cannot carry raw leave as Base64.
				v = Base64Codec.encode(this.obj.toString());
				break;
			default:
				v = this.obj.toString();
				break;
		}
		return v;
	}
	
	/**
	 * 根据原数据类型返回相关的字符串表示值，转换规则同cvString()<br/>
	 * @return 给定的字符串值
	 */
	public String stringValue(){
		// Matches cvString branch for branch and throws nothing of its own; a change to one string
		// format has to be made in both methods to keep them in step.
		if(this.obj == null){
			return "";
		}
		if(!this.isValue){
			return super.toString();
		}
		String v;
		switch(this.type){
			case INTEGER_TYPE:
				v = Integer.toString((Integer)this.obj);
				break;
			case LONG_TYPE:
				v = Long.toString((Long)this.obj);
				break;
			case FLOAT_TYPE:
				v = Float.toString((Float)this.obj);
				break;
			case DOUBLE_TYPE:
				v = Double.toString((Double)this.obj);
				break;
			case BOOLEAN_TYPE:
				v = Boolean.toString((Boolean)this.obj);
				break;
			case STRING_TYPE:
				v = this.obj.toString();
				break;
			case MAP_TYPE:
			case COLLECTION_TYPE:
				v = this.obj.toString();
				break;
			case BYTE_TYPE:
				v = new String(Base64Codec.encode(new byte[]{(Byte)this.obj}));
				break;
			case CHAR_TYPE:
				v = String.valueOf(this.obj);
				break;
			case SHORT_TYPE:
				v = Short.toString((Short)this.obj);
				break;
			case BYTES_TYPE:
				v = new String(Base64Codec.encode((byte[])this.obj));
				break;
			case MIX_STRING_TYPE:
				v = Base64Codec.encode(this.obj.toString());
				break;
			default:
				v = this.obj.toString();
				break;
		}
		return v;
	}
	
	/**
	 * 返回混合字符串值<br/>
	 * 非MIX_STRING_TYPE返回空字符串
	 * @return 给定的字符串混合值
	 */
	public String toMixString(){
		// Returns the decoded text as stored, not the encoded form cvString would produce; any
		// other type or a null obj gives "".
		if(!this.isValue || this.obj == null || this.type != MIX_STRING_TYPE){
			return "";
		}
		return this.obj.toString();
	}
	
	/**
	 * 默认返回原数据类型，存在强制转换异常的可能<br/>
	 * 故一般风格异常处理
	 * @return 给定的字符串混合值
	 * @throws ClassCastException
	 */
	public String asMixString() throws ClassCastException{
		if(!this.isValue || this.type != MIX_STRING_TYPE){
			throw new ClassCastException("当前存储值非单纯值或者非 MIX_STRING_TYPE 类型");
		}
		if(this.obj != null){
			return this.obj.toString();
		}
		return null;
	}
	
	/**
	 * 根据原数据类型返回相关的字符串表示值，自动转换<br/>
	 * 先使用cvString()方法，后使用Base64进行编码
	 * @return 给定的字符串值
	 * @throws ClassCastException 
	 */
	public String cvMixString() throws ClassCastException{
		// Encodes whatever cvString produced: for a MIX_STRING_TYPE leaf cvString has already
		// encoded the text, so the result is encoded twice; for an INTEGER_TYPE 5 it is the
		// encoding of "5"; for a null obj it is the encoding of "".
		String v = this.cvString();
		v = Base64Codec.encode(v);
		return v;
	}
	
	/**
	 * 根据原数据类型返回相关的字符串表示值，自动转换<br/>
	 * 先使用stringValue()方法，后使用Base64进行编码
	 * @return 给定的字符串混合值
	 */
	public String mixStringValue(){
		// Same two steps as cvMixString, built on the non-throwing stringValue.
		String v = this.stringValue();
		v = Base64Codec.encode(v);
		return v;
	}
	
	/**
	 * 返回字符值，非CHAR_TYPE返回'\0'
	 * @return 给定的值
	 */
	public char toChar(){
		// Only CHAR_TYPE returns a character; everything else, a one-letter STRING_TYPE included,
		// gives NUL.
		if(!this.isValue || this.obj == null || this.type != CHAR_TYPE){
			return '\0';
		}
		return (Character)this.obj;
	}
	
	/**
	 * 默认返回原数据类型，存在强制转换异常的可能<br/>
	 * 故一般风格异常处理
	 * @return 给定的值
	 * @throws ClassCastException 
	 */
	public char asChar() throws ClassCastException{
		if(!this.isValue || this.type != CHAR_TYPE){
			throw new ClassCastException("当前存储值非单纯值或者非 CHAR_TYPE 类型");
		}
		if(this.obj != null){
			return (Character)this.obj;
		}
		return '\0';
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 仅支持CHAR_TYPE，值为空时返回'\0'，其他类型抛出ClassCastException
	 * @return 给定的值
	 * @throws ClassCastException 
	 */
	public char cvChar() throws ClassCastException{
		// No other type converts to char: CHAR_TYPE is the only case, so a STRING_TYPE "a" throws,
		// while a null obj returns NUL before the type is even looked at.
		if(!this.isValue){
			throw new ClassCastException("非单纯值类型");
		}
		// 初始化返回值
		char v;
		if(this.obj == null){
			return '\0';
		}
		switch(this.type){
			case CHAR_TYPE:
				v = (Character)this.obj;
				break;
			default:
				throw new ClassCastException("不可转换为 CHAR_TYPE 的类型："+ this.type);
		}
		return v;
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 仅支持CHAR_TYPE，其他情况返回'\0'
	 * @return 给定的值
	 */
	public char charValue(){
		// 非单纯值类型
		if(!this.isValue || this.obj == null){
			return '\0'; 
		}
		// 初始化返回值
		char v;
		switch(this.type){
			case CHAR_TYPE:
				v = (Character)this.obj;
				break;
			default:
				v = '\0';
		}
		return v;
	}
	
	/**
	 * 返回短整型值，非SHORT_TYPE返回MIN_VALUE
	 * @return 给定的值
	 */
	public short toShort(){
		if(!this.isValue || this.obj == null || this.type != SHORT_TYPE){
			return Short.MIN_VALUE;
		}
		return (Short)this.obj;
	}
	
	/**
	 * 默认返回原数据类型，存在强制转换异常的可能<br/>
	 * 故一般风格异常处理
	 * @return 给定的值
	 * @throws ClassCastException 
	 */
	public short asShort() throws ClassCastException{
		if(!this.isValue || this.type != SHORT_TYPE){
			throw new ClassCastException("当前存储值非单纯值或者非 SHORT_TYPE 类型");
		}
		if(this.obj != null){
			return (Short)this.obj;
		}
		return Short.MIN_VALUE;
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 数值类型按宽度转换，字符串类型解析数字，字符类型取数字值<br/>
	 * 值为空时返回MIN_VALUE，无法转换时抛出ClassCastException
	 * @return 给定的值
	 * @throws ClassCastException 
	 */
	public short cvShort() throws ClassCastException{
		// Narrowing to short keeps the low 16 bits, so INTEGER_TYPE 70000 gives 4464 (70000 minus
		// 65536), and floating values truncate toward zero first. Text must fit the short range,
		// so "40000" throws.
		if(!this.isValue){
			throw new ClassCastException("非单纯值类型");
		}

// 初始化返回值
		short v;
		if(this.obj == null){
			return Short.MIN_VALUE;
		}
		switch(this.type){
			case INTEGER_TYPE:
				v = ((Integer)this.obj).shortValue();
				break;
			case LONG_TYPE:
				v = ((Long)this.obj).shortValue();
				break;
			case FLOAT_TYPE:
				v = ((Float)this.obj).shortValue();
				break;
			case DOUBLE_TYPE:
				v = ((Double)this.obj).shortValue();
				break;
			case STRING_TYPE:
				try{
					v = Short.parseShort((String)this.obj);
				}catch(NumberFormatException e){
					throw new ClassCastException("无法从 STRING_TYPE 转换为 SHORT_TYPE 输出");
				}
				break;
			case BYTE_TYPE:
				v = ((Byte)this.obj).shortValue();
				break;
			case CHAR_TYPE:
				// Character.digit returns -1 for non-digits, and the cast keeps that as -1.
				v = (short)Character.digit(((Character)this.obj).charValue(),10);
				break;
			case SHORT_TYPE:
				v = (Short)this.obj;
				break;
			case MIX_STRING_TYPE:
				try{
					v = Short.parseShort((String)this.obj);
				}catch(NumberFormatException e){
					throw new ClassCastException("无法从 MIX_STRING_TYPE 转换为 SHORT_TYPE 输出");
				}
				break;
			default:
				throw new ClassCastException("不可转换为 SHORT_TYPE 的类型："+ this.type);
		}
		return v;
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 不抛出类型转换异常，无法转换时返回MIN_VALUE
	 * @return 给定的值
	 */
	public short shortValue(){
		// 非单纯值类型
		if(!this.isValue || this.obj == null){
			// Same conversions as cvShort; out-of-range text such as "40000" yields
			// Short.MIN_VALUE instead of throwing.
			return Short.MIN_VALUE; 
		}
		// 初始化返回值
		short v;
		switch(this.type){
			case INTEGER_TYPE:
				v = ((Integer)this.obj).shortValue();
				break;
			case LONG_TYPE:
				v = ((Long)this.obj).shortValue();
				break;
			case FLOAT_TYPE:
				v = ((Float)this.obj).shortValue();
				break;
			case DOUBLE_TYPE:
				v = ((Double)this.obj).shortValue();
				break;
			case STRING_TYPE:
				try{
					v = Short.parseShort((String)this.obj);
				}catch(NumberFormatException e){
					v = Short.MIN_VALUE;
				}
				break;
			case BYTE_TYPE:
				v = ((Byte)this.obj).shortValue();
				break;
			case CHAR_TYPE:
				v = (short)Character.digit(((Character)this.obj).charValue(),10);
				break;
			case SHORT_TYPE:
				v = (Short)this.obj;
				break;
			case MIX_STRING_TYPE:
				try{
					v = Short.parseShort((String)this.obj);
				}catch(NumberFormatException e){
					v = Short.MIN_VALUE;
				}
				break;
			default:
				v = Short.MIN_VALUE;
		}
		return v;
	}
	
	/**
	 * 返回浮点类型值，非FLOAT_TYPE返回MIN_VALUE
	 * @return 给定的值
	 */
	public float toFloat(){
		if(!this.isValue || this.obj == null || this.type != FLOAT_TYPE){
			return Float.MIN_VALUE;
		}
		return (Float)this.obj;
	}
	
	/**
	 * 默认返回原数据类型，存在强制转换异常的可能<br/>
	 * 故一般风格异常处理
	 * @return 给定的值
	 * @throws ClassCastException 
	 */
	public float asFloat() throws ClassCastException{
		if(!this.isValue || this.type != FLOAT_TYPE){
			throw new ClassCastException("当前存储值非单纯值或者非 FLOAT_TYPE 类型");
		}
		if(this.obj != null){
			return (Float)this.obj;
		}
		return Float.MIN_VALUE;
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 数值类型按宽度转换，字符串类型解析数字，字符类型取数字值<br/>
	 * 值为空时返回MIN_VALUE，无法转换时抛出ClassCastException
	 * @return 给定的值
	 * @throws ClassCastException 
	 */
	public float cvFloat() throws ClassCastException{
		// Wide integers can lose precision: LONG_TYPE 16777217 becomes 16777216.0f, because a
		// float keeps 24 significand bits. Text goes through Float.parseFloat, which also accepts
		// forms such as "1e3", "NaN" and surrounding spaces.
		if(!this.isValue){
			throw new ClassCastException("非单纯值类型");
		}

// 初始化返回值
		float v;
		if(this.obj == null){
			return Float.MIN_VALUE;
		}
		switch(this.type){
			case INTEGER_TYPE:
				v = ((Integer)this.obj).floatValue();
				break;
			case LONG_TYPE:
				v = ((Long)this.obj).floatValue();
				break;
			case FLOAT_TYPE:
				v = (Float)this.obj;
				break;
			case DOUBLE_TYPE:
				v = ((Double)this.obj).floatValue();
				break;
			case STRING_TYPE:
				try{
					v = Float.parseFloat((String)this.obj);
				}catch(NumberFormatException e){
					throw new ClassCastException("无法从 STRING_TYPE 转换为 FLOAT_TYPE 输出");
				}
				break;
			case BYTE_TYPE:
				v = ((Byte)this.obj).floatValue();
				break;
			case CHAR_TYPE:
				v = Character.digit(((Character)this.obj).charValue(),10);
				break;
			case SHORT_TYPE:
				v = ((Short)this.obj).floatValue();
				break;
			case MIX_STRING_TYPE:
				try{
					v = Float.parseFloat((String)this.obj);
				}catch(NumberFormatException e){
					throw new ClassCastException("无法从 MIX_STRING_TYPE 转换为 FLOAT_TYPE 输出");
				}
				break;
			default:
				throw new ClassCastException("不可转换为 FLOAT_TYPE 的类型："+ this.type);
		}
		return v;
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 不抛出类型转换异常，无法转换时返回MIN_VALUE
	 * @return 给定的值
	 */
	public float floatValue(){
		// 非单纯值类型
		if(!this.isValue || this.obj == null){
			// Same as cvFloat, but unparsable text and unsupported types give Float.MIN_VALUE.
			return Float.MIN_VALUE; 
		}
		// 初始化返回值
		float v;
		switch(this.type){
			case INTEGER_TYPE:
				v = ((Integer)this.obj).floatValue();
				break;
			case LONG_TYPE:
				v = ((Long)this.obj).floatValue();
				break;
			case FLOAT_TYPE:
				v = (Float)this.obj;
				break;
			case DOUBLE_TYPE:
				v = ((Double)this.obj).floatValue();
				break;
			case STRING_TYPE:
				try{
					v = Float.parseFloat((String)this.obj);
				}catch(NumberFormatException e){
					v = Float.MIN_VALUE;
				}
				break;
			case BYTE_TYPE:
				v = ((Byte)this.obj).floatValue();
				break;
			case CHAR_TYPE:
				v = Character.digit(((Character)this.obj).charValue(),10);
				break;
			case SHORT_TYPE:
				v = ((Short)this.obj).floatValue();
				break;
			case MIX_STRING_TYPE:
				try{
					v = Float.parseFloat((String)this.obj);
				}catch(NumberFormatException e){
					v = Float.MIN_VALUE;
				}
				break;
			default:
				v = Float.MIN_VALUE;
		}
		return v;
	}
	
	/**
	 * 返回浮点双精度类型值，非DOUBLE_TYPE返回MIN_VALUE
	 * @return 给定的值
	 */
	public double toDouble(){
		if(!this.isValue || this.obj == null || this.type != DOUBLE_TYPE){
			return Double.MIN_VALUE;
		}
		return (Double)this.obj;
	}
	
	/**
	 * 默认返回原数据类型，存在强制转换异常的可能<br/>
	 * 故一般风格异常处理
	 * @return 给定的值
	 * @throws ClassCastException
	 */
	public double asDouble() throws ClassCastException{
		if(!this.isValue || this.type != DOUBLE_TYPE){
			throw new ClassCastException("当前存储值非单纯值或者非 DOUBLE_TYPE 类型");
		}
		if(this.obj != null){
			return (Double)this.obj;
		}
		return Double.MIN_VALUE;
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 数值类型按宽度转换，字符串类型解析数字，字符类型取数字值<br/>
	 * 值为空时返回MIN_VALUE，无法转换时抛出ClassCastException
	 * @return 给定的值
	 * @throws ClassCastException 
	 */
	public double cvDouble() throws ClassCastException{
		// Types up to INTEGER_TYPE widen exactly; LONG_TYPE values above 2^53 may round, so
		// 9007199254740993 becomes 9007199254740992.0.
		if(!this.isValue){
			throw new ClassCastException("非单纯值类型");
		}
			
			// 初始化返回值
		double v;
		if(this.obj == null){
			return Double.MIN_VALUE;
		}
		switch(this.type){
			case INTEGER_TYPE:
				v = ((Integer)this.obj).doubleValue();
				break;
			case LONG_TYPE:
				v = ((Long)this.obj).doubleValue();
				break;
			case FLOAT_TYPE:
				v = ((Float)this.obj).doubleValue();
				break;
			case DOUBLE_TYPE:
				v = (Double)this.obj;
				break;
			case STRING_TYPE:
				try{
					v = Double.parseDouble((String)this.obj);
				}catch(NumberFormatException e){
					throw new ClassCastException("无法从 STRING_TYPE 转换为 DOUBLE_TYPE 输出");
				}
				break;
			case BYTE_TYPE:
				v = ((Byte)this.obj).doubleValue();
				break;
			case CHAR_TYPE:
				v = Character.digit(((Character)this.obj).charValue(),10);
				break;
			case SHORT_TYPE:
				v = ((Short)this.obj).doubleValue();
				break;
			case MIX_STRING_TYPE:
				try{
					v = Double.parseDouble((String)this.obj);
				}catch(NumberFormatException e){
					throw new ClassCastException("无法从 MIX_STRING_TYPE 转换为 DOUBLE_TYPE 输出");
				}
				break;
			default:
				throw new ClassCastException("不可转换为 DOUBLE_TYPE 的类型："+ this.type);
		}
		return v;
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 不抛出类型转换异常，无法转换时返回MIN_VALUE
	 * @return 给定的值
	 */
	public double doubleValue(){
			// 非单纯值类型
			if(!this.isValue || this.obj == null){
				// Same as cvDouble, with every failure returning Double.MIN_VALUE.
				return Double.MIN_VALUE; 
			}
			// 初始化返回值
			double v;
			switch(this.type){
				case INTEGER_TYPE:
					v = ((Integer)this.obj).doubleValue();
					break;
				case LONG_TYPE:
					v = ((Long)this.obj).doubleValue();
					break;
				case FLOAT_TYPE:
					v = ((Float)this.obj).doubleValue();
					break;
				case DOUBLE_TYPE:
					v = (Double)this.obj;
					break;
				case STRING_TYPE:
					try{
						v = Double.parseDouble((String)this.obj);
					}catch(NumberFormatException e){
						v = Double.MIN_VALUE;
					}
					break;
				case BYTE_TYPE:
					v = ((Byte)this.obj).doubleValue();
					break;
				case CHAR_TYPE:
					v = Character.digit(((Character)this.obj).charValue(),10);
					break;
				case SHORT_TYPE:
					v = ((Short)this.obj).doubleValue();
					break;
				case MIX_STRING_TYPE:
					try{
						v = Double.parseDouble((String)this.obj);
					}catch(NumberFormatException e){
						v = Double.MIN_VALUE;
					}
					break;
				default:
					v = Double.MIN_VALUE;
			}
			return v;
	}
	
	/**
	 * 返回boolean值，非BOOLEAN_TYPE返回false
	 * @return 给定的值
	 */
	public boolean toBoolean(){
		// No conversion: a STRING_TYPE "true" or an INTEGER_TYPE 1 both give false here, while
		// cvBoolean and booleanValue would give true.
		if(!this.isValue || this.obj == null || this.type != BOOLEAN_TYPE){
			return false;
		}
		return (Boolean)this.obj;
	}
	
	/**
	 * 默认返回原数据类型，存在强制转换异常的可能<br/>
	 * 故一般风格异常处理
	 * @return 给定的值
	 * @throws ClassCastException 
	 */
	public boolean asBoolean() throws ClassCastException{
		if(!this.isValue || this.type != BOOLEAN_TYPE){
			throw new ClassCastException("当前存储值非单纯值或者非 BOOLEAN_TYPE 类型");
		}
		if(this.obj != null){
			return (Boolean)this.obj;
		}
		return false;
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 数值类型大于0时为true，字符串为"true"时为true，字符类型按数字值判断<br/>
	 * 值为空时返回false，无法转换时抛出ClassCastException
	 * @return 给定的值
	 * @throws ClassCastException 
	 */
	public boolean cvBoolean() throws ClassCastException{
		// Numbers count as true only when strictly positive, so 0 and -3 are false. Text must
		// equal "true" exactly, so "True" is false here although the BOOLEAN_TYPE parser would
		// have stored true for it. A CHAR_TYPE digit is compared by value: '5' is true, while '0'
		// and non-digits (digit -1) are false.
		if(!this.isValue){
			throw new ClassCastException("非单纯值类型");
		}

// 初始化返回值
		boolean v;
		if(this.obj == null){
			return false;
		}
		switch(this.type){
			case INTEGER_TYPE:
				if(((Integer)this.obj) > 0){
					v =true;
				}else{
					v =false;
				}
				break;
			case LONG_TYPE:
				if(((Long)this.obj) > 0L){
					v =true;
				}else{
					v =false;
				}
				break;
			case FLOAT_TYPE:
				// NaN compares false with every number, so a NaN float or double converts to
				// false.
				if(((Float)this.obj) > 0.0f){
					v =true;
				}else{
					v =false;
				}
				break;
			case DOUBLE_TYPE:
				if(((Double)this.obj) > 0.0d){
					v =true;
				}else{
					v =false;
				}
				break;
			case BOOLEAN_TYPE:
				v =(Boolean)this.obj;
				break;
			case STRING_TYPE:
				v ="true".equals(this.obj.toString());
				break;
			case BYTE_TYPE:
				if(((Byte)this.obj) > 0){
					v =true;
				}else{
					v =false;
				}
				break;
			case CHAR_TYPE:
				if(Character.digit(((Character)this.obj).charValue(),10) > 0){
					v =true;
				}else{
					v =false;
				}
				break;
			case SHORT_TYPE:
				if(((Short)(this.obj)) > 0){
					v =true;
				}else{
					v =false;
				}
				break;
			case MIX_STRING_TYPE:
				v ="true".equals(this.obj.toString()); // NOSONAR
				break;
			default:
				throw new ClassCastException("不可转换为 DOUBLE_TYPE 的类型："+ this.type);
		}
		return v;
	}

	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 转换规则同cvBoolean()，不抛出类型转换异常，无法转换时返回false
	 * @return 给定的值
	 */
	public boolean booleanValue(){
		// 非单纯值类型
		if(!this.isValue || this.obj == null){
			// Same rules as cvBoolean; types without a case give false instead of throwing.
			return false; 
		}
		// 初始化返回值
		boolean v;
		switch(this.type){
			case INTEGER_TYPE:
				if(((Integer)this.obj) > 0){
					v =true;
				}else{
					v =false;
				}
				break;
			case LONG_TYPE:
				if(((Long)this.obj) > 0L){
					v =true;
				}else{
					v =false;
				}
				break;
			case FLOAT_TYPE:
				if(((Float)this.obj) > 0.0f){
					v =true;
				}else{
					v =false;
				}
				break;
			case DOUBLE_TYPE:
				if(((Double)this.obj) > 0.0d){
					v =true;
				}else{
					v =false;
				}
				break;
			case BOOLEAN_TYPE:
				v =(Boolean)this.obj;
				break;
			case STRING_TYPE:
				v ="true".equals(this.obj.toString());
				break;
			case BYTE_TYPE:
				if(((Byte)this.obj) > 0){
					v =true;
				}else{
					v =false;
				}
				break;
			case CHAR_TYPE:
				if(Character.digit(((Character)this.obj).charValue(),10) > 0){
					v =true;
				}else{
					v =false;
				}
				break;
			case SHORT_TYPE:
				if(((Short)this.obj) > 0){
					v =true;
				}else{
					v =false;
				}
				break;
			case MIX_STRING_TYPE:
				v ="true".equals(this.obj.toString()); // NOSONAR
				break;
			default:
				v =false;
		}
		return v;
	}
	
	/**
	 * 返回字节数组值，非BYTES_TYPE返回null
	 * @return 给定的值
	 */
	public byte[] toBytes(){
		// Returns the stored array itself, not a copy.
		if(!this.isValue || this.obj == null || this.type != BYTES_TYPE){
			return null;
		}
		return (byte[])this.obj;
	}
	
	/**
	 * 默认返回原数据类型，存在强制转换异常的可能<br/>
	 * 故一般风格异常处理
	 * @return 给定的值
	 * @throws ClassCastException 
	 */
	public byte[] asBytes() throws ClassCastException{
		if(!this.isValue || this.type != BYTES_TYPE){
			throw new ClassCastException("当前存储值非单纯值或者非 BYTES_TYPE 类型");
		}
		if(this.obj != null){
			return (byte[])this.obj;
		}
		return null;
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 	STRING_TYPE、MIX_STRING_TYPE -> 字符串字节码<br/>
	 * 	BYTE_TYPE -> 单字节数组<br/>
	 * 	BYTES_TYPE -> 原byte[]<br/>
	 * 值为空时返回null，其他类型抛出ClassCastException
	 * @return 给定的值
	 * @throws ClassCastException 
	 */
	public byte[] cvBytes() throws ClassCastException{
		// Text becomes bytes through String.getBytes(), which uses the platform default charset,
		// so non-ASCII text can yield different bytes on differently configured machines. A
		// MIX_STRING_TYPE value yields the bytes of its decoded text, not of its Base64 form.
		if(!this.isValue){
			throw new ClassCastException("非单纯值类型");
		}

// 初始化返回值
		byte[] v;
		if(this.obj == null){
			return null;
		}
		switch(this.type){
			case BYTE_TYPE:
				v = new byte[]{(Byte)this.obj};
				break;
			case STRING_TYPE:
				v = this.obj.toString().getBytes();
				break;
			case MIX_STRING_TYPE:
				v = this.obj.toString().getBytes();
				break;
			case BYTES_TYPE:
				// The stored array is returned as is, so writes through it change this leaf.
				v = (byte[])this.obj;
				break;
			default:
				throw new ClassCastException("不可转换为 BYTES_TYPE 的类型："+ this.type);
		}
		return v;
	}

	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 转换规则同cvBytes()，无法转换时返回null
	 * @return 给定的值
	 */
	public byte[] bytesValue(){
		// 非单纯值类型
		if(!this.isValue || this.obj == null){
			// Same rules as cvBytes; unsupported types give null, so null here means either no
			// value or no conversion.
			return null; 
		}
		// 初始化返回值
		byte[] v;
		switch(this.type){
			case BYTE_TYPE:
				v = new byte[]{(Byte)this.obj};
				break;
			case STRING_TYPE:
				v = this.obj.toString().getBytes();
				break;
			case MIX_STRING_TYPE:
				v = this.obj.toString().getBytes();
				break;
			case BYTES_TYPE:
				v = (byte[])this.obj;
				break;
			default:
				v = null;
		}
		return v;
	}
	
	/**
	 * 返回字节值，非BYTE_TYPE返回-128
	 * @return 给定的值
	 */
	public byte toByte(){
		// Only BYTE_TYPE counts, and -128 is both the fallback and a valid stored byte.
		if(!this.isValue || this.obj == null || this.type != BYTE_TYPE){
			return Byte.MIN_VALUE;
		}
		return (Byte)this.obj;
	}
	
	/**
	 * 默认返回原数据类型，存在强制转换异常的可能<br/>
	 * 故一般风格异常处理
	 * @return 给定的值
	 * @throws ClassCastException 
	 */
	public byte asByte() throws ClassCastException{
		if(!this.isValue || this.type != BYTE_TYPE){
			throw new ClassCastException("当前存储值非单纯值或者非 BOOLEAN_TYPE 类型");
		}
		if(this.obj != null){
			return (Byte)this.obj;
		}
		return Byte.MIN_VALUE;
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 	STRING_TYPE、MIX_STRING_TYPE、BYTES_TYPE -> 第一个字节<br/>
	 * 	BYTE_TYPE -> obj<br/>
	 * 值为空或无字节时返回-128，其他类型抛出ClassCastException
	 * @return 给定的值
	 * @throws ClassCastException 
	 */
	public byte cvByte() throws ClassCastException{
		// Text and arrays contribute only their first byte, so STRING_TYPE "A" gives 65. An empty
		// string or array raises the index error, which the catch turns into Byte.MIN_VALUE; the
		// ClassCastException for unsupported types is not caught and still escapes.
		if(!this.isValue){
			throw new ClassCastException("非单纯值类型");
		}

// 初始化返回值
		byte v;
		if(this.obj == null){
			return Byte.MIN_VALUE;
		}
		try{
			switch(this.type){
				case BYTE_TYPE:
					v = (Byte)this.obj;
					break;
				case STRING_TYPE:
					v = this.obj.toString().getBytes()[0];
					break;
				case MIX_STRING_TYPE:
					v = this.obj.toString().getBytes()[0];
					break;
				case BYTES_TYPE:
					v = ((byte[])this.obj)[0];
					break;
				default:
					throw new ClassCastException("不可转换为 BYTE_TYPE 的类型："+ this.type);
			}
		}catch(ArrayIndexOutOfBoundsException e){
			v = Byte.MIN_VALUE;
		}
		return v;
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * 转换规则同cvByte()，无法转换时返回-128
	 * @return 给定的值
	 */
	public byte byteValue(){
		// 非单纯值类型
		if(!this.isValue || this.obj == null){
			// Same rules as cvByte, with unsupported types also giving -128.
			return Byte.MIN_VALUE; 
		}
		// 初始化返回值
		byte v;
		try{
			switch(this.type){
				case BYTE_TYPE:
					v = (Byte)this.obj;
					break;
				case STRING_TYPE:
					v = this.obj.toString().getBytes()[0];
					break;
				case MIX_STRING_TYPE:
					v = this.obj.toString().getBytes()[0];
					break;
				case BYTES_TYPE:
					v = ((byte[])this.obj)[0];
					break;
				default:
					v = Byte.MIN_VALUE;
			}
		}catch(ArrayIndexOutOfBoundsException e){
			v = Byte.MIN_VALUE;
		}
		return v;
	}
	
	/**
	 * 返回特定的对象
	 * @param valueType 去转换的对象类型
	 * @return 类型一致时返回原值，否则返回null
	 */
	public Object to(int valueType){
		// Returns obj only on an exact type match, with no conversion; null stands for both a
		// mismatch and a stored null.
		if(!this.isValue || valueType != this.type){
			return null;
		}
		return this.obj;
	}
	
	/**
	 * 返回指定类型的值
	 * @param valueType 指定的数据类型
	 * @return 返回当前对象
	 * @throws ClassCastException 类型转换异常
	 */
	public Object as(int valueType) throws ClassCastException{
		// Throws on a mismatch, so a null return here means the stored value itself is null.
		if(!this.isValue || valueType != this.type){
			throw new ClassCastException("当前存储值非单纯值或者非 "+ valueType + " 类型");
		}
		if(this.obj != null){
			return this.obj;
		}
		return null;
	}
	
	/**
	 * 类型转换<br/>
	 * 按当前存储类型调用对应的cvXxx()方法，无对应方法的类型抛出ClassCastException
	 * @param valueType 目标类型，仅用于异常信息
	 * @return 转换后的值
	 * @throws ClassCastException
	 */
	public Object cv(final int valueType) throws ClassCastException{
		// Dispatches on the stored type, not on valueType, which appears only in the error text,
		// so the result is the node's own value boxed: a LONG_TYPE leaf returns a Long whatever
		// valueType says. MIX_STRING_TYPE and NULL_TYPE have no case and throw.
		if(!this.isValue){
			throw new ClassCastException("非单纯值类型");
		}
		Object v;
		switch(this.type){
			case INTEGER_TYPE:
				v = this.cvInt();
				break;
			case LONG_TYPE:
				v = this.cvLong();
				break;
			case FLOAT_TYPE:
				v = this.cvFloat();
				break;
			case DOUBLE_TYPE:
				v = this.cvDouble();
				break;
			case BOOLEAN_TYPE:
				v = this.cvBoolean();
				break;
			case STRING_TYPE:
				v = this.cvString();
				break;
			case MAP_TYPE:
				v = this.cvMap();
				break;
			case COLLECTION_TYPE:
				v = this.cvArray();
				break;
			case BYTE_TYPE:
				v = this.cvByte();
				break;
			case CHAR_TYPE:
				v = this.cvChar();
				break;
			case SHORT_TYPE:
				v = this.cvShort();
				break;
			case BYTES_TYPE:
				v = this.cvBytes();
				break;
			case OBJECT_TYPE:
				// OBJECT_TYPE has no converter, so the raw obj comes back through cv().
				v = this.cv();
				break;
			default:
				throw new ClassCastException("不可转换为 "+ valueType + " 的类型："+ this.type);
		}
		return v;
	}
	
	/**
	 * 类型转换<br/>
	 * 按当前存储类型调用对应的xxxValue()方法，无对应方法的类型返回null
	 * @param valueType 目标类型
	 * @return 转换后的值
	 */
	public Object value(final int valueType){
		// Same dispatch as cv(int), but through the non-throwing xValue methods; types without a
		// case, MIX_STRING_TYPE included, give null.
		if(!this.isValue){
			return null;
		}
		Object v;
		switch(this.type){
			case INTEGER_TYPE:
				v = this.intValue();
				break;
			case LONG_TYPE:
				v = this.longValue();
				break;
			case FLOAT_TYPE:
				v = this.floatValue();
				break;
			case DOUBLE_TYPE:
				v = this.doubleValue();
				break;
			case BOOLEAN_TYPE:
				v = this.booleanValue();
				break;
			case STRING_TYPE:
				v = this.stringValue();
				break;
			case MAP_TYPE:
				v = this.mapValue();
				break;
			case COLLECTION_TYPE:
				v = this.arrayValue();
				break;
			case BYTE_TYPE:
				v = this.byteValue();
				break;
			case CHAR_TYPE:
				v = this.charValue();
				break;
			case SHORT_TYPE:
				v = this.shortValue();
				break;
			case BYTES_TYPE:
				v = this.bytesValue();
				break;
			case OBJECT_TYPE:
				v = this.value();
				break;
			default:
				v = null;
		}
		return v;
	}
	
	/**
	 * 返回特定的对象<br/>
	 * 保持原数据类型
	 * @return 转换对象类型后的值
	 */
	public Object to(){
		// Raw obj whatever its type; null for map and array nodes.
		if(!this.isValue){
			return null;
		}
		return this.obj;
	}
	
	/**
	 * 返回原值，非单纯值时抛出异常
	 * @return 返回当前对象
	 * @throws ClassCastException 类型转换异常
	 */
	public Object as() throws ClassCastException{
		// Throws only for non-value nodes; the type code is not checked.
		if(!this.isValue){
			throw new ClassCastException("非单纯值类型");
		}
		return this.obj;
	}
	
	/**
	 * 返回原值，非单纯值时抛出ClassCastException
	 * @return 原始值
	 * @throws ClassCastException
	 */
	public Object cv() throws ClassCastException{
		if(!this.isValue){
			throw new ClassCastException("非单纯值类型");
		}
		return this.obj;
	}
	
	/**
	 * 返回原值，非单纯值时返回null
	 * @return 原始值
	 */
	public Object value(){
		if(!this.isValue){
			return null;
		}
		return this.obj;
	}
	
	/**
	 * 返回特定的对象
	 * @return Map映射
	 */
	public Map<String,? extends Object> toMap(){
		// The cast checks only that obj is a Map, because key and value types are erased, so a
		// wrongly typed entry fails later where it is used. A MAP_TYPE leaf whose obj is some
		// other class, which setObj(Object) or the (int, Object) constructor can produce, gives
		// null through the catch.
		if(!this.isValue || this.type != MAP_TYPE){
			return null;
		}
		try{
			return (Map<String,? extends Object>)this.obj;
		}catch(ClassCastException e){
			return null;
		}
	}
	
	/**
	 * 默认返回原数据类型，存在强制转换异常的可能<br/>
	 * 故一般风格异常处理
	 * @return 给定的值
	 * @throws ClassCastException
	 */
	@SuppressWarnings("unchecked")
	public Map<String,? extends Object> asMap() throws ClassCastException{
		// Throws for any type other than MAP_TYPE and for a MAP_TYPE leaf whose obj is not a Map;
		// a null obj passes the cast and returns null.
		if(this.isValue && this.type == MAP_TYPE){
			try{
				return (Map<String,? extends Object>)this.obj;
			}catch(ClassCastException e){
				throw new ClassCastException("Map类型强制转换错误");
			}
		}
		throw new ClassCastException("类型转换错误");
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * @return Map映射
	 * @throws ClassCastException
	 */
	@SuppressWarnings("unchecked")
	public Map<String,? extends Object> cvMap() throws ClassCastException{
		// Same checks as asMap, since no other type converts to a map.
		if(this.isValue && this.type == MAP_TYPE){
			try{
				return (Map<String,? extends Object>)this.obj;
			}catch(ClassCastException e){
				throw new ClassCastException("Map类型强制转换错误");
			}
		}
		throw new ClassCastException("类型转换错误");
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * @return Map映射
	 */
	@SuppressWarnings("unchecked")
	public Map<String,? extends Object> mapValue(){
		if(this.isValue && this.type == MAP_TYPE){
			try{
				return (Map<String,? extends Object>)this.obj;
			}catch(ClassCastException e){
				return null;
			}
		}
		return null;
	}
	
	/**
	 * 返回数组Collection类型对象<br/>
	 * 无映射键
	 * @return Collection对象
	 */
	public Collection<? extends Object> toArray(){
		// Returns the stored COLLECTION_TYPE value, not the indexed children, which only array()
		// returns.
		if(!this.isValue || this.type != COLLECTION_TYPE){
			return null;
		}
		try{
			return (Collection<? extends Object>)this.obj;
		}catch(ClassCastException e){
			return null;
		}
	}
	
	/**
	 * 默认返回原数据类型，存在强制转换异常的可能<br/>
	 * 故一般风格异常处理
	 * @return 给定的值
	 * @throws ClassCastException
	 */
	@SuppressWarnings("unchecked")
	public Collection<? extends Object> asArray() throws ClassCastException{
		// A null obj passes the cast and returns null; a COLLECTION_TYPE leaf holding some other
		// class throws.
		if(this.isValue && this.type == COLLECTION_TYPE){
			try{
				return (Collection<? extends Object>)this.obj;
			}catch(ClassCastException e){
				throw new ClassCastException("Collection类型强制转换错误");
			}
		}
		throw new ClassCastException("类型转换错误");
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * @return 给定的值
	 * @throws ClassCastException
	 */
	@SuppressWarnings("unchecked")
	public Collection<? extends Object> cvArray() throws ClassCastException{
		if(this.isValue && this.type == COLLECTION_TYPE){
			try{
				return (Collection<? extends Object>)this.obj;
			}catch(ClassCastException e){
				throw new ClassCastException("Collection类型强制转换错误");
			}
		}
		throw new ClassCastException("类型转换错误");
	}
	
	/**
	 * 根据原数据类型返回相关的转换后的值<br/>
	 * @return 数组形式
	 */
	@SuppressWarnings("unchecked")
	public Collection<? extends Object> arrayValue(){
		if(this.isValue && this.type == COLLECTION_TYPE){
			try{
				return (Collection<? extends Object>)this.obj;
			}catch(ClassCastException e){
				return null;
			}
		}
		return null;
	}
	
	/**
	 * 将当前对象转为Java的Map对象
	 * @return 当前对象的Map对应类型
	 * @throws ClassCastException
	 */
	public Map<String,TreeObject> map() throws ClassCastException{
		// Returns a fresh HashMap copy, so changing it leaves the tree alone, though the child
		// nodes themselves are shared. A map node without children gives null rather than an empty
		// map, and a map node that also received add calls includes the tag-prefixed index keys.
		if(!this.isMap){
			throw new ClassCastException("非Map类型T对象，无法获取子项映射");
		}
		if(this.attMap == null || this.attMap.isEmpty()){
			return null;
		}
		Map<String,TreeObject> m = new HashMap<String,TreeObject>();
		m.putAll(this.attMap);
		return m;
	}
	
	/**
	 * 获取当前对象子项键集合
	 * @return 子项键集合
	 * @throws ClassCastException
	 */
	public Set<String> mapKeys() throws ClassCastException{
		// A copy of the keys, or null when there are no children.
		if(!this.isMap){
			throw new ClassCastException("非Map类型T对象，无法获取子项键集合");
		}
		if(this.attMap == null || this.attMap.isEmpty()){
			return null;
		}
		Set<String> s = new HashSet<String>();
		s.addAll(this.attMap.keySet());
		return s;
	}
	
	/**
	 * 获取当前对象子项值集合
	 * @return 子项值集合
	 * @throws ClassCastException
	 */
	public Set<TreeObject> mapValues() throws ClassCastException{
		// Collected into a HashSet, so children equal by equals, such as two leaves both holding
		// INTEGER_TYPE 5, appear once, and their order is lost.
		if(!this.isMap){
			throw new ClassCastException("非Map类型T对象，无法获取子项值集合");
		}
		if(this.attMap == null || this.attMap.isEmpty()){
			return null;
		}
		Set<TreeObject> s = new HashSet<TreeObject>();
		s.addAll(this.attMap.values());
		return s;
	}
	
	/**
	 * 将当前对象转为Java的Collection对象
	 * @return 当前对象的Collection对应类型
	 * @throws ClassCastException
	 */
	public Collection<TreeObject> array() throws ClassCastException{
		// Requires the isArray flag, so a node that was put into, or one built from an empty
		// collection, throws. Children come back in insertion order by walking the index list and
		// looking up each tag key; the list is new, the nodes are shared.
		if(!this.isArray){
			throw new ClassCastException("类型转换错误");
		}
		if(this.attMap == null || this.attMap.isEmpty()){
			return null;
		}
		List<TreeObject> l = new LinkedList<TreeObject>();
		for(Integer attIndex : this.attIndexList){
			TreeObject t = this.attMap.get(ARRAY_INDEX_TAG + attIndex);
			if(t != null){
				l.add(t);
			}
		}
		return l;
	}
	
	/**
	 * 获取当前类型
	 * @return 当前类型
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * 设置当前类型
	 * @param type 当前类型
	 */
	public void setType(int type) {
		// Changes only the code, not obj, and readers then cast obj to the wrapper for the new
		// code, so setType(LONG_TYPE) on an INTEGER_TYPE leaf makes asLong throw on the Integer.
		// The type needs to be set before setObj(String), which parses according to it.
		this.type = type;
	}

	/**
	 * 获取当前对象
	 * @return 当前对象
	 */
	public Object getObj() {
		return this.obj;
	}

	/**
	 * 设置当前对象
	 * @param obj 当前对象
	 */
	public void setObj(Object obj) {
		// Stores any object without touching type or isValue; the caller keeps the two consistent.
		this.obj = obj;
	}
	
	/**
	 * 按当前类型解析并存入字符串值<br/>
	 * Map或数组对象时忽略
	 * @param value 字符串值
	 */
	public void setObj(final String value){
		// Map and array nodes ignore the call entirely. Otherwise the node becomes a value again
		// and the text is parsed by the current type, with the same rules and MIN_VALUE fallbacks
		// as the (int, String) constructor; an unsupported type throws after isValue has already
		// been set to true.
		if(this.isMap || this.isArray){
			return;
		}
		this.isValue = true;
		if(value == null){
			this.obj = null;
			return;
		}
		switch(this.type){
			case BYTE_TYPE:
				try{
					this.obj = Base64Codec.decode(value.toCharArray())[0];
				}catch(ArrayIndexOutOfBoundsException e){
					this.obj = Byte.MIN_VALUE;
				}
				break;
			case SHORT_TYPE:
				try{
					this.obj = Short.parseShort(value);
				}catch(NumberFormatException e){
					this.obj = Short.MIN_VALUE;
				}
				break;
			case CHAR_TYPE:
				try{
					this.obj = value.toCharArray()[0];
				}catch(ArrayIndexOutOfBoundsException e){
					this.obj = '\0';
				}
				break;
			case INTEGER_TYPE:
				try{
					this.obj = Integer.parseInt(value);
				}catch(NumberFormatException e){
					this.obj = Integer.MIN_VALUE;
				}
				break;
			case LONG_TYPE:
				try{
					this.obj = Long.parseLong(value);
				}catch(NumberFormatException e){
					this.obj = Long.MIN_VALUE;
				}
				break;
			case FLOAT_TYPE:
				try{
					this.obj = Float.parseFloat(value);
				}catch(NumberFormatException e){
					this.obj = Float.MIN_VALUE;
				}
				break;
			case DOUBLE_TYPE:
				try{
					this.obj = Double.parseDouble(value);
				}catch(NumberFormatException e){
					this.obj = Double.MIN_VALUE;
				}
				break;
			case BOOLEAN_TYPE:
				this.obj = Boolean.parseBoolean(value);
				break;
			case STRING_TYPE:
				this.obj = value;
				break;
			case MIX_STRING_TYPE:
				this.obj = Base64Codec.decode(value);
				break;
			case MAP_TYPE:
			case COLLECTION_TYPE:
				throw new ClassCastException(VERSION + " 版本不支持解析Map或者Collection字符串转换称对应的对象");
			case BYTES_TYPE:
				this.obj = Base64Codec.decode(value.toCharArray());
				break;
			case OBJECT_TYPE:
				throw new ClassCastException();
			default:
				throw new ClassCastException(this.type + " 数据类型未知，无法从串 "+ value + " 转换出存储类型");
		}
	}

	/**
	 * @return the isValue
	 */
	public boolean isValue() {
		return this.isValue;
	}

	/**
	 * @param isValue the isValue to set
	 */
	public void setValue(boolean isValue) {
		// Only flips the flag: a node with children keeps them, and the value readers then consult
		// obj while has and get still consult isMap.
		this.isValue = isValue;
	}

	/**
	 * @return the isArray
	 */
	public boolean isArray() {
		return this.isArray;
	}

	/**
	 * @param isMultiple the isArray to set
	 */
	public void setArray(boolean isMultiple) {
		this.isArray = isMultiple;
	}

	/**
	 * @return the isMap
	 */
	public boolean isMap() {
		return this.isMap;
	}

	/**
	 * @param isMapping the isMap to set
	 */
	public void setMap(boolean isMapping) {
		this.isMap = isMapping;
	}
	
	/**
	 * 通用获取方法<br/>
	 * 有子项时返回子项映射，否则返回值
	 * @return Object value或者子项Map
	 */
	public Object getJ(){
		// Children win over the value: any non-empty attMap, keyed or indexed, is returned as the
		// live map rather than a copy, with indexed children under their tag keys; only a
		// childless node returns obj.
		if(this.attMap != null && !this.attMap.isEmpty()){
			return this.attMap;
		}
		return this.obj;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Compares the child map, obj and type only; the role flags, the index list and the
		// counter are ignored, so an array node and a map node with the same attMap entries
		// compare equal. Child maps compare entry by entry, which recurses into each child's
		// equals.
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		TreeObject other = (TreeObject)obj;
		if(attMap == null){
			if(other.attMap != null)
				return false;
		}else if(!attMap.equals(other.attMap))
			return false;
		if(this.obj == null){
			if(other.obj != null)
				return false;
		}else if(!this.obj.equals(other.obj))
			return false;
		if(type != other.type)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Built from the same fields that equals compares.
		return Objects.hash(attMap, obj, type);
	}

	public static void main(String[] args){
		// Prints Integer.MIN_VALUE after boxing it in a Long and narrowing it back, which gives
		// -2147483648 unchanged, since the value fits in an int.
		System.out.println("TObject.main():" + new Long(Integer.MIN_VALUE).intValue());
	}
	
}
