/*
 * Static reflection helpers that share nothing but a logger, with no required call order. They
 * walk superclass and interface hierarchies, and create instances from a class name or Class
 * object with an optional interface check. They turn classpath and class-file URLs into
 * file-system paths, and copy String, Long and Integer properties between a Map and an ETBase bean
 * through commons-beanutils. Most failures are logged and answered with null instead of being
 * thrown, while a null map or bean fails the Spring assertions.
 */
package com.tortarix.lbs.framework.utils;

import com.tortarix.lbs.bean.dbmodel.ETBase;
import com.tortarix.lbs.framework.log.CommonLogFactory;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.aopalliance.aop.Advice;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;
import org.springframework.util.Assert;

/***
 * Class类公用方法集合类
 *
 */
public class ClassUtils {

	private static Logger log = CommonLogFactory.getLog();

	/***
	 * 获取所有父类的class类型
	 * @param clazz Class
	 * @return 返回记录类的列表
	 */
	public static List<Class<? extends Object>> getAllSuperclasses(
			Class<? extends Object> clazz) {
		// A null class gives null, not an empty list. The result holds superclasses only, nearest
		// first, ending at Object; for ArrayList it is AbstractList, AbstractCollection, Object.
		if (clazz == null)
			return null;
		List<Class<? extends Object>> classes = new ArrayList<Class<? extends Object>>();
		Class<? extends Object> superclass = clazz.getSuperclass();
		while (superclass != null) {
			classes.add(superclass);
			superclass = superclass.getSuperclass();
		}
		return classes;
	}

	/***
	 * 获取所有实现的接口和继承实现的接口的class类型
	 * @param clazz Class
	 * @return 返回接口列表
	 */
	public static List<Class<? extends Object>> getAllInterfaces(
			Class<? extends Object> clazz) {
		if (clazz == null)
			return null;
		List<Class<? extends Object>> list = new ArrayList<Class<? extends Object>>();
		// Climbing the superclass chain also picks up interfaces declared by ancestors. Passing an
		// interface runs the loop once, because its getSuperclass is null.
		while (clazz != null) {
			Class[] interfaces = clazz.getInterfaces();
			for (int i = 0; i < interfaces.length; i++) {
				if (!list.contains(interfaces[i]))
					list.add(interfaces[i]);
				// This recursion adds each interface's super-interfaces (List brings Collection,
				// then Iterable), and the contains checks keep every entry unique.
				List<Class<? extends Object>> superInterfaces = getAllInterfaces(interfaces[i]);
				for (Iterator<Class<? extends Object>> it = superInterfaces.iterator(); it.hasNext();) {
					Class<? extends Object> intface = it.next();
					if (!list.contains(intface))
						list.add(intface);
				}
			}
			clazz = clazz.getSuperclass();
		}
		return list;
	}

	/**
	 * A null array gives null, and a null element throws NullPointerException at getClass. Entries
	 * are runtime types, so {"a", 1} gives {String, Integer}.
	 */
	public static Class<?> [] getAllClass4Array(Object[] objs) {
		if (objs == null)
			return null;
		Class<?>[] classes = new Class[objs.length];
		for(int i = 0; i < objs.length; i ++) {
			Object obj = objs[i];
			classes[i] = obj.getClass();
		}
		return classes;
	}
	
	/***
	 * 通过反射进行实例化
	 * @param className 实现类名
     * @param interfaceClass 接口类
	 * @return 返回实例化对象
	 */
	public static Object impl(String className, Class<? extends Object> interfaceClass) {
		if (StringUtils.isNullOrBlank(className)) {
			log.error("传入的实现类为空,implClass is null.");
			return null;
		}
        try {
			// forName loads and initialises the class through this class's loader.
			Class<? extends Object> implClass = Class.forName(className);
			// A null interfaceClass skips the type check, so any loadable class passes.
			if(interfaceClass != null && !interfaceClass.isAssignableFrom(implClass)) {
				log.error("传入的接口为空或未实现指定接口,interfaceClass is null.");
				return null;
			}
			try {
				// This needs an accessible no-argument constructor. Exceptions thrown by the
				// constructor itself are not caught here and reach the caller.
				return implClass.newInstance();
			} catch (InstantiationException e) {
				log.error(new StringBuilder("实例化类异常,class=")
						.append(implClass.getCanonicalName()).toString(), e);
				return null;
			} catch (IllegalAccessException e) {
				log.error(new StringBuilder("实例化类非法访问错误,class=")
						.append(implClass.getCanonicalName()).toString(), e);
				return null;
			}
		} catch (ClassNotFoundException e) {
			log.error(new StringBuilder("传入的实现类找不到,class=").append(className).toString(), e);
			return null;
		}
	}
	
	/***
	 * 通过反射进行实例化
	 * @param implClass 实现类
     * @param interfaceClass 接口类
	 * @return 返回实例化对象
	 */
	public static Object impl(Class<? extends Object> implClass, Class<? extends Object> interfaceClass) {
		if (implClass == null) {
			log.error("传入的实现类为空,implClass is null.");
			return null;
		}
		// Same rule as the String overload, but here no class loading can fail.
		if(interfaceClass != null && !interfaceClass.isAssignableFrom(implClass)) {
			log.error("传入的接口为空,interfaceClass is null.");
			return null;
		}
		try {
			return implClass.newInstance();
		} catch (InstantiationException e) {
			log.error(new StringBuilder("实例化类异常,class=")
					.append(implClass.getCanonicalName()).toString(), e);
			return null;
		} catch (IllegalAccessException e) {
			log.error(new StringBuilder("实例化类非法访问错误,class=")
					.append(implClass.getCanonicalName()).toString(), e);
			return null;
		}
	}
	
	/***
	 * 获取classpath内部资源文件的路径,资源不存在时返回null
	 */
	public static String getResourceFromClassPath(String resource) {
		// The lookup uses the loader of ClassUtils, not the thread context loader.
		ClassLoader cl = ClassUtils.class.getClassLoader();
		URL url = cl.getResource(resource);
		if (url == null) {
			log.error(new StringBuilder("类路径内找不到资源,resource=").append(resource).toString());
			return null;
		}
		// url.getPath keeps escapes such as %20, which the decode below turns back into spaces; it
		// also turns '+' into a space.
		File directory = new File(url.getPath());
		log.info(new StringBuilder("当前ClassUtils.class路径是:")
				.append(directory.getAbsolutePath()).toString());
		String tmp_path;
		File newPath = null;
		try {
			tmp_path = URLDecoder.decode(directory.getCanonicalPath(), "UTF-8");
			newPath = new File(tmp_path);
		} catch (Exception exp) {
			log.error(new StringBuilder("创建类路径异常,path=")
					.append(directory).toString(), exp);
		}
		// A decoding failure gives File.separator, while a missing resource gives null.
		if (newPath != null)
			return newPath.getPath();
		else
			return File.separator;
	}
	
	/***
	 * 动态获取类所在的实现文件路径
	 */
	public static String getRealFilePathByClass(Class<?> clazz){
		// This first lookup asks for only the simple name at the classpath root, such as
		// "Advice.class", before falling back to the full package path. clazz must have a non-null
		// class loader.
		URL path = clazz.getClassLoader().getResource(
				clazz.getName().substring(clazz.getName().lastIndexOf(".") + 1)
						+ ".class");
		if (path == null) {
			String name = clazz.getName().replaceAll("[.]", "/");
			path = clazz.getResource("/" + name + ".class");
		}
		File file;
		// UnsupportedEncodingException from URLDecoder is an IOException, which is the only
		// failure caught here.
		try {
			String tmp_path = URLDecoder.decode(path.getPath(), "UTF-8");
			// A class in a jar gives "file:/lib/x.jar!/com/a/B.class": the scheme is dropped.
			if(tmp_path.startsWith("file:")){
				tmp_path = tmp_path.substring("file:".length());
			}
			file = new File(tmp_path);
			// Climbing one parent per dotted name part drops the class file and its package
			// folders. For com.a.B in ".../classes/com/a/B.class", three steps give ".../classes".
			// From "/lib/x.jar!/com/a/B.class" they give "/lib/x.jar!", which the check below
			// lifts to "/lib".
			int count = clazz.getName().split("[.]").length;
			for (int i = 0; i < count; i++) {
				file = file.getParentFile();
			}
			if(file.getName().toUpperCase().endsWith(".JAR!")){
				file = file.getParentFile();
			}
			return file.getPath();
		} catch (IOException e) {
			log.error(new StringBuilder("创建类路径异常,name=")
					.append(clazz.getName()).toString(), e);
			return null;
		}
	}

	/***
	 * 将Map对象数据转换成对象属性
	 */
	public static ETBase map2Bean(Map<String, Object> map, 
			Class<? extends ETBase> clazz) {
		// A null map throws IllegalArgumentException, and clazz needs a no-argument constructor.
		Assert.notNull(map, "传入的map不能为空");
		try {
			ETBase obj = clazz.newInstance();
			for (String key : map.keySet()) {
				try {
					// A null type means the bean has no such property, so the key is skipped.
					Class<?> type = PropertyUtils.getPropertyType(obj, key);
					if(type == null) {
						log.warn(new StringBuilder("属性类型为空,key=")
								.append(key).toString());
						continue;
					}
					if(type.equals(String.class)) {
						PropertyUtils.setProperty(obj, key, map.get(key));
					} else if(type.equals(Long.class) || type.equals(long.class)) {
						// The value goes through its string form, so both 5L and "5" become 5. A
						// null value becomes "null" and throws NumberFormatException, which is an
						// IllegalArgumentException, so only that key is logged and skipped.
						PropertyUtils.setProperty(obj, key, Long.parseLong(new StringBuilder()
								.append(map.get(key)).toString()));
					} else if(type.equals(Integer.class) || type.equals(int.class)) {
						PropertyUtils.setProperty(obj, key, Integer.parseInt(new StringBuilder()
								.append(map.get(key)).toString()));
					} else {
						log.warn(new StringBuilder("属性类型不支持,")
								.append(key)
								.append(",type=")
								.append(type.getCanonicalName())
								.toString());
					}
				} catch (InvocationTargetException e) {
					log.error(new StringBuilder("设置属性目标错误,")
							.append(key)
							.append(",msg=")
							.append(e.getLocalizedMessage())
							.toString(), e);
				} catch (NoSuchMethodException e) {
					log.error(new StringBuilder("设置属性方法不存在错误,")
							.append(key)
							.append(",msg=")
							.append(e.getLocalizedMessage())
							.toString(), e);
				} catch (IllegalArgumentException e) {
					log.error(new StringBuilder("设置属性非法参数错误,")
							.append(key)
							.append(",msg=")
							.append(e.getLocalizedMessage())
							.toString(), e);
				}
			}
			// Keys that failed are only logged, so the bean may come back partly filled.
			return obj;
		} catch (InstantiationException e) {
			log.error(new StringBuilder("实例化类错误,")
					.append(clazz.getCanonicalName())
					.append(",msg=")
					.append(e.getLocalizedMessage())
					.toString(), e);
		} catch (IllegalAccessException e) {
			log.error(new StringBuilder("实例化类非法访问错误,")
					.append(clazz.getCanonicalName())
					.append(",msg=")
					.append(e.getLocalizedMessage())
					.toString(), e);
		}
		return null;
	}

	/***
	 * 将对象属性数据转换成Map对象
	 */
	public static Map<String, Object> bean2map(ETBase obj) {
		// A null bean throws IllegalArgumentException. The descriptors include the "class"
		// property from getClass, whose type is Class, so it always takes the unsupported-type
		// warning branch.
		Assert.notNull(obj, "传入的bean不能为空");
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			PropertyDescriptor[] pds = PropertyUtils.getPropertyDescriptors(obj);
			for (PropertyDescriptor pd : pds) {
				String key = pd.getName();
				try {
					Class<?> type = PropertyUtils.getPropertyType(obj, key);
					if(type == null) {
						log.warn(new StringBuilder("属性类型为空,key=")
								.append(key).toString());
						continue;
					}
					if(type.equals(String.class) || type.equals(Long.class) || type.equals(long.class)
							|| type.equals(Integer.class) || type.equals(int.class)) {
						// Primitive values are boxed, and a null property value is stored as a
						// null entry.
						Object value = PropertyUtils.getProperty(obj, key);
						map.put(key, value);
					} else {
						log.warn(new StringBuilder("属性类型不支持,")
								.append(key)
								.append(",type=")
								.append(type.getCanonicalName())
								.toString());
					}
				} catch (InvocationTargetException e) {
					log.error(new StringBuilder("获取属性目标错误,")
							.append(key)
							.append(",msg=")
							.append(e.getLocalizedMessage())
							.toString(), e);
				} catch (NoSuchMethodException e) {
					log.error(new StringBuilder("获取属性方法不存在错误,")
							.append(key)
							.append(",msg=")
							.append(e.getLocalizedMessage())
							.toString(), e);
				} catch (IllegalArgumentException e) {
					log.error(new StringBuilder("获取属性非法参数错误,")
							.append(key)
							.append(",msg=")
							.append(e.getLocalizedMessage())
							.toString(), e);
				}
			}
			return map;
		} catch (IllegalAccessException e) {
			log.error(new StringBuilder("转换实例到map错误,")
					.append(obj.getId())
					.append(",msg=")
					.append(e.getLocalizedMessage())
					.toString(), e);
		}
		return null;
	}
	
	public static void main(String[] args) {
		// Manual check: prints the resolved path of jdbc.properties and logs the location found
		// for Advice beside Spring's package resource path.
		String path = ClassUtils.getResourceFromClassPath("jdbc.properties");
		System.out.println(new StringBuilder("获得类的完整路径是:").append(path).toString());
		log.debug(new StringBuilder("获取类的getRealClassPathByClass路径:")
				.append(ClassUtils.getRealFilePathByClass(Advice.class)).toString());
		log.debug(new StringBuilder("获取类的getClassFileName路径:")
				.append(org.springframework.util.ClassUtils.classPackageAsResourcePath(Advice.class)).toString());
	}

}
