package org.quademex.core.base;

/**
 * 实现对象的转换,由受检对象转化为输出对象
 * 
 * @param <IN> the type taken as input
 * @param <OUT> the type of the output
 * 
 */
public interface Transformer<IN, OUT> {

    /**
     * 处理输入对象转换
     * 
     * @param input the object to be transformed, should be left unchanged.
     * @return a transformed object
     */
    OUT transform(IN input);
	
}
