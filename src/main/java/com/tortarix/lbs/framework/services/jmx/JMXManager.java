/*
 * Keeps a shared list of objects and registers each one as a ModelMBean on the MBean server of an
 * injected Spring MBeanExporter, so its public methods can be called over JMX. addObject stores
 * the object and builds an ObjectName from its package, simple class name and hashCode. It then
 * passes the object through registMBean and adaptMBeanIfPossible, where the reflective assembler
 * describes it; removeObject rebuilds the same name to unregister it. Only one instance may be
 * constructed, and getInstance publishes it to other beans. setAllLogLevel walks the list and
 * forwards a level to every tracked ILogSetable.
 */
package com.tortarix.lbs.framework.services.jmx;

import com.tortarix.lbs.bean.dbmodel.ETBase;
import com.tortarix.lbs.framework.log.CommonLogFactory;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.management.DynamicMBean;
import javax.management.InstanceAlreadyExistsException;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBean;
import javax.management.modelmbean.ModelMBeanInfo;

import org.apache.log4j.Logger;
import org.springframework.jmx.export.MBeanExportException;
import org.springframework.jmx.export.MBeanExporter;
import org.springframework.jmx.export.SpringModelMBean;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.jmx.export.assembler.MBeanInfoAssembler;
import org.springframework.jmx.export.assembler.SimpleReflectiveMBeanInfoAssembler;
import org.springframework.util.Assert;

@ManagedResource(objectName = "bean:name=JMXManager", 
                 description = "My Managed Bean",
                 log = true, 
                 logFile = "JMXManager.log", 
                 currencyTimeLimit = 15,
                 persistPolicy = "OnUpdate", 
                 persistPeriod = 200,
                 persistLocation = "foo", 
                 persistName = "bar")
public class JMXManager{
	/**
	 * Resource type that ModelMBean.setManagedResource accepts for invoking the given object
	 * directly by reference.
	 */
	private static final String MR_TYPE_OBJECT_REFERENCE = "ObjectReference";
	
	/**
	 * Tracked objects in insertion order, duplicates allowed. The wrapper locks single calls, but
	 * iteration needs an explicit lock on the list, as setAllLogLevel takes.
	 */
	private List<Object> values = Collections.synchronizedList(new LinkedList<Object>());
    
	/**
	 * Must be injected through setmExporter before objects can be added; while it is null,
	 * addObject ignores its argument and registMBean only logs.
	 */
	private MBeanExporter mExporter = null;
	
    private MBeanInfoAssembler assembler = new SimpleReflectiveMBeanInfoAssembler() {
        /**
         * A setter that returns a value, such as setLevel(int) returning String, is exposed as an
         * operation rather than as the write side of an attribute whose getter has another type.
         */
        @Override
        protected boolean includeWriteAttribute(Method method, String beanKey) {
            return method.getReturnType() == void.class;
        }
    };
	
	private Logger log = CommonLogFactory.getLog();
	
    /**
     * Records this object as the singleton; a second construction fails the isNull assertion with
     * an IllegalArgumentException, and the first instance stays in place.
     */
    public JMXManager() {
    	log.info("JMXManager实例开始初始化.hashCode=" + this.hashCode());
    	Assert.isNull(instance, "JMXManager实例已经初始化.");
    	instance = this;
    }
    
    private static JMXManager instance = null;
    
    /**
     * Gets the object at the given index. 
     * @param index The index
     * @return an object
     */
    @ManagedOperation(description = "get specied object", currencyTimeLimit = 1)
    @ManagedOperationParameters(@ManagedOperationParameter(name = "index",
        description = "The specied position"))
    public Object getObject(int index) {
        // Any index outside 0..size-1, negative ones included, yields the fixed message string
        // instead of an exception, so a JMX client always gets a value back.
        if(index>=0&&index<values.size()){
            return values.get(index);
        }else{
            return "index larger than list.size";
        }
    }

    /**
     * Wraps obj as a ModelMBean and registers it under key. Every failure is logged and swallowed,
     * including a missing exporter, a malformed key, a name already taken or a wrapping error, so
     * callers cannot tell whether registration happened.
     */
    public void registMBean(Object obj, String key) {
    	try{
            Assert.notNull(mExporter, "注册器未正确配置，请检查jmx配置再试.");
            mExporter.getServer().registerMBean(
                    adaptMBeanIfPossible(obj, key), 
                    new ObjectName(key)
            );
    	}catch(InstanceAlreadyExistsException e){
    		log.error("注册MBean异常",e);
    	}catch(MBeanRegistrationException e){
    		log.error("注册MBean异常",e);
    	}catch(NotCompliantMBeanException e){
    		log.error("注册MBean异常",e);
    	}catch(MalformedObjectNameException e){
    		log.error("注册MBean异常",e);
    	}catch(NullPointerException e){
    		log.error("注册MBean异常",e);
    	}catch(JMException e){
    		log.error("注册MBean异常",e);
    	}catch(Exception e){
    		log.error("注册MBean异常",e);
    	}       
    }

    /**
     * Unregisters the MBean named key with the same log-and-swallow handling as registMBean; an
     * unknown name raises InstanceNotFoundException, which the JMException branch logs.
     */
    public void unregistMBean(String key) {
    	try{
            Assert.notNull(mExporter, "注册器未正确配置，请检查jmx配置再试.");
            mExporter.getServer().unregisterMBean(new ObjectName(key));
    	}catch(MBeanRegistrationException e){
    		log.error("注销MBean异常",e);
    	}catch(MalformedObjectNameException e){
    		log.error("注销MBean异常",e);
    	}catch(NullPointerException e){
    		log.error("注销MBean异常",e);
    	}catch(JMException e){
    		log.error("注销MBean异常",e);
    	}catch(Exception e){
    		log.error("注销MBean异常",e);
    	}
    }    
    
    @ManagedOperation(description = "Add one to MBean")
    @ManagedOperationParameters(@ManagedOperationParameter(name = "obj",
    description = "The first obj"))
    public void addObject(Object obj){
        // The object enters the list before registration, so it stays tracked even if registMBean
        // fails. Example: a LogLevelAnnotation whose hashCode is 1234 is named
        // com.tortarix.lbs.framework.services.jmx:type=LogLevelAnnotation1234.
        if(obj!=null&&mExporter!=null){
        	values.add(obj);       
            registMBean(
            		obj, 
                    obj.getClass().getPackage().getName()
                    +":type="
                    +obj.getClass().getSimpleName()
                    +obj.hashCode()
            );
        }
    }

    /**
     * Removes the first equal element and unregisters by rebuilding the name from class and
     * hashCode, so the hashCode must match the one used at add time. Unlike addObject it does not
     * check mExporter; a null exporter is only logged by unregistMBean.
     */
    public void removeObject(Object obj){
        if(obj!=null){
        	values.remove(obj);
            unregistMBean(
                    obj.getClass().getPackage().getName()
                    +":type="
                    +obj.getClass().getSimpleName()
                    +obj.hashCode()
            );
        }
    }
    
    /**
     * Adds a new ETBase through addObject, so it is tracked and registered like any other object
     * when an exporter is set.
     */
    public void addTestObject(){
    	addObject(new ETBase());
    }

	/**
	 * @return the instance
	 */
	public static JMXManager getInstance() {
		return instance;
	}

	/**
	 * @return the mExporter
	 */
	public MBeanExporter getmExporter() {
		return mExporter;
	}

	/**
	 * @param mExporter the mExporter to set
	 */
	public void setmExporter(MBeanExporter mExporter) {
		this.mExporter = mExporter;
	}

	/**
	 * Holds the list's lock for the whole walk, so a concurrent add or remove cannot disturb
	 * iteration. Each result overwrites the previous one, so the string from the last ILogSetable
	 * in list order is returned, or null when there is none. Example: beans returning "a" then "b"
	 * give "b".
	 */
	public String setAllLogLevel(int level) {
		String ret = null;
		synchronized(values){
			for(Object obj:values){
				if(obj instanceof ILogSetable){
					final ILogSetable bean = (ILogSetable)obj;
					ret = bean.setLevel(level);
				}
			}
		}
		return ret;
	}
	
    /**
     * If possible, create a ModelMBean to correspond to this bean
     */
    protected DynamicMBean adaptMBeanIfPossible(Object managedResource, String beanKey) throws JMException {
        // Builds a SpringModelMBean, lets the reflective assembler describe managedResource's
        // public methods under beanKey, then binds the object by reference. Any failure is
        // rethrown as Spring's unchecked MBeanExportException, which the generic catch in
        // registMBean logs.
        try {
            ModelMBean mbean = createModelMBean();
            ModelMBeanInfo info = assembler.getMBeanInfo(managedResource, beanKey);
            mbean.setModelMBeanInfo(info);
            mbean.setManagedResource(managedResource, MR_TYPE_OBJECT_REFERENCE);
            return mbean;
        } catch (Exception ex) {
            throw new MBeanExportException(
                    "Could not create ModelMBean for managed resource [" + managedResource +
                    "] with key '" + beanKey + "'", ex);
        }
    }
    
	   /**
     * Create an instance of the correct <code>ModelMBean</code> implementation.
     */
    private ModelMBean createModelMBean() throws MBeanException {
        return new SpringModelMBean();
    }
    
    /**
     * Counts tracked objects, including ones whose registration failed.
     */
    public int size(){
    	return values.size();
    }
}
