package com.pelvevia.dgmath.ui.commonview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 由多段不同样式（颜色、字形、相对字号）的文字拼成的 TextView：
 * addPiece 依次加入各段，display 一并显示。
 */
public class BabushkaTextView extends TextView {
	private final List<Piece> pieces = new ArrayList<Piece>();

	public BabushkaTextView(Context context) {
		super(context);
	}

	public BabushkaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addPiece(Piece piece) {
		pieces.add(piece);
	}

	/**
	 * 将加入的各段按各自样式显示出来
	 */
	public void display() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		for (Piece piece : pieces) {
			int start = builder.length();
			builder.append(piece.text);
			int end = builder.length();
			if (piece.textColor != null) {
				builder.setSpan(new ForegroundColorSpan(piece.textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			builder.setSpan(new StyleSpan(piece.style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new RelativeSizeSpan(piece.textSizeRelative), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(builder);
	}

	/**
	 * 一段文字及其样式
	 */
	public static class Piece {
		private final String text;
		private final Integer textColor;
		private final int style;
		private final float textSizeRelative;

		private Piece(Builder builder) {
			this.text = builder.text;
			this.textColor = builder.textColor;
			this.style = builder.style;
			this.textSizeRelative = builder.textSizeRelative;
		}

		public static class Builder {
			private final String text;
			private Integer textColor;
			private int style;
			private float textSizeRelative = 1f;

			public Builder(String text) {
				this.text = text;
			}

			public Builder textColor(int textColor) {
				this.textColor = textColor;
				return this;
			}

			/**
			 * @param style Typeface.NORMAL、Typeface.BOLD 等
			 */
			public Builder style(int style) {
				this.style = style;
				return this;
			}

			public Builder textSizeRelative(float textSizeRelative) {
				this.textSizeRelative = textSizeRelative;
				return this;
			}

			public Piece build() {
				return new Piece(this);
			}
		}
	}
}
