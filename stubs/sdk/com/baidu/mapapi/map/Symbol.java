// Stand-in for the Baidu map SDK's Symbol, written for this app: how a Graphic is painted.
package com.baidu.mapapi.map;

public class Symbol {

	public class Color {

		public int red;
		public int green;
		public int blue;
		public int alpha;

		public Color() {
		}

		public Color(int argb) {
			alpha = argb >>> 24;
			red = (argb >> 16) & 0xff;
			green = (argb >> 8) & 0xff;
			blue = argb & 0xff;
		}

		int argb() {
			return alpha << 24 | red << 16 | green << 8 | blue;
		}
	}

	public static class Stroke {

		final int width;
		final Color color;

		public Stroke(int width, Color color) {
			this.width = width;
			this.color = color;
		}
	}

	Color surface;
	/** 1 fills the surface, otherwise only its outline is drawn, lineWidth wide. */
	int surfaceStatus;
	int surfaceWidth;
	Stroke stroke;
	Color line;
	int lineWidth;

	public void setSurface(Color color, int status, int lineWidth, Stroke stroke) {
		this.surface = color;
		this.surfaceStatus = status;
		this.surfaceWidth = lineWidth;
		this.stroke = stroke;
	}

	public void setLineSymbol(Color color, int width) {
		this.line = color;
		this.lineWidth = width;
	}
}
