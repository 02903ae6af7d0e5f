package com.pelvevia.dgmath.entity;

public class UserEntity {
	/**
	 * The names are the vipType codes that the backend gives and that the screens store and compare.
	 */
	public enum UserVipType {
		free, month, three_month, half_year, year, super_vip
	}
}
