package org.quademex.core.base;

/**
 * 过滤器接口
 * 
 * @param <T> the type filtered
 * 
 */
public interface Filter<T> {

	/**
	 * 实现过滤接口
	 * 
	 * @param object the object being examined
	 * 
	 * @return <code>true</code> if the object is in T, otherwise
	 * <code>false</code>.
	 */
	boolean accept(T object);
}
