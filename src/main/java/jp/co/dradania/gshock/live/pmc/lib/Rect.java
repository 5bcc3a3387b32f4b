/*
 * Stores a rectangle as left, top, right and bottom edges, built from two corner points or four
 * floats.
 */
package jp.co.dradania.gshock.live.pmc.lib;

/**
 * DirectX compatible rectangle type.
 */
public class Rect {

	public Rect() {
		left_ = 0;
		top_ = 0;
		right_ = 0;
		bottom_ = 0;
	}

	public Rect(Point2 lt, Point2 rb) {
		left_ = lt.x; top_ = lt.y; right_ = rb.x; bottom_ = rb.y;
	}

	public Rect(float l, float t, float r, float b) {
		left_ = l; top_ = t; right_ = r; bottom_ = b;
	}

	/**
	 * Edges are never reordered, so Rect(10, 20, 50, 80) gives width 40 and height 60, and a right
	 * edge left of the left edge gives a negative width.
	 */
	public float width() { return right_ - left_; }
	public float height() { return bottom_ - top_; }

	float left_, top_, right_, bottom_;
}
