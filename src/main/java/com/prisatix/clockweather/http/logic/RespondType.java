/*
 * Holds status codes and the JSON key names used in request and response bodies. Integer codes
 * stand for success or failure, and the strings are field names.
 */
package com.prisatix.clockweather.http.logic;

public class RespondType {

	public static final int SUCCESS = 1;// 成功

	public static final int FAILURE = 0;// 失败

	/**
	 * The value -1 lies outside SUCCESS and FAILURE.
	 */
	public static final int RESULT_CODE_NULL = -1;

	/** 返回值编码__ */
	public static final String RESULT_CODE = "status";

	/**
	 * RESULT_START and RESULT_LIMIT give keys for the starting offset and the page size.
	 */
	public static final String RESULT_START = "start";

	public static final String RESULT_LIMIT = "limit";

	/** 分页参数（总数） */
	public static final String RESULT_COUNT = "count";

	/** 分页默认值参数（从第（__）bool） */
	public static final String HASNEXT = "hasnext";

	/** 参数（__返回参数信息__） */
	public static final String MESSAGE = "info";
	
	public static final String FILENAME = "fileName";
	/** 成功的消息参数__ */
	public static final String DATA = "data";

	/** 返回值参数__ */
	public static final String COUNT = "count";

	/** 返回值参数__ */
	public static final String LIST = "list";

	/** 参数（__密码__） */
	public static final String PASSWORD = "password";

	/** 参数（__数据安全访问码__） */
	public static final String HASH = "hash";

	/** 参数（__返回空信息__） */
	public static final String MESSAGE_NULL = "";

	/** 数据类型__ */
	public static final String DATA_TYPE = "datatype";

	public static final String CART = "goodsList";
	
	public static final String IMAGE_PATH = "path";
	

	public static final String ORDER1 = "goods_list";
	public static final String ORDER2 = "order_info";
	
	public static final String USERNAME = "username";
	
	/**
	 * Equals SUCCESS, so both are 1.
	 */
	public static final int CODE = 1;

}
