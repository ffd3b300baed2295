/*
 * Holds one payment order, filled by splitting a semicolon-separated string into requestId, price,
 * productId, productName and productDesc, in that order.
 */
package com.bririlia.sgcraft.guopan.data;

public class zbPayOrderData
{
	public String requestId; // 请求字符串
	public float price; // 充值金额
	public String productId; //商品编号
	public String productName; // 商品名称
	public String productDesc; // 商品描述
	
	public void doParseStringData(String strData)
	{
		if (strData == null)
		{
			requestId = "";
			return;
		}
		
		String[] data = strData.split("\\;");
		if (data.length <=0)
			return;
		
		try {
	        requestId = data[0]; // 请求字符串
	        price = Float.parseFloat(data[1]); // 充值价格
	    	productId = data[2]; //商品通用编号
	    	productName = data[3]; // 商品名称
	    	productDesc = data[4]; // 商品描述
			
		}catch(Exception e) {
			// A short string or bad price lands here, e.g. "a;1.5" fails at index 2, resetting
			// requestId and price.
			requestId = "";
			price = 0;
		}

	}
}
