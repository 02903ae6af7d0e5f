package com.pelvevia.dgmath.entity;

import java.io.Serializable;

/**
 * Holds the Long id that the backend gives most of its objects.
 */
public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
