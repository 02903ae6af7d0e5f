package com.pelvevia.dgmath.entity;

import java.math.BigDecimal;

public class PaymentEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private BigDecimal amount;
	private String sn; // 订单号
	private String paymentMethod;
	private String payInfo; // 交给支付宝的订单信息

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}
}
