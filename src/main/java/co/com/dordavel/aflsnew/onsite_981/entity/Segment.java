package co.com.dordavel.aflsnew.onsite_981.entity;

import com.google.android.gms.maps.model.LatLng;

/**
 * One step of a directions route: start point, step length in metres, distance accumulated so
 * far in whole kilometres and the plain-text instruction.
 */
public class Segment {

	private LatLng point;
	private int length;
	private int distance;
	private String instruction;

	public void setPoint(LatLng point) {
		this.point = point;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	/**
	 * Independent copy, so the caller can keep mutating this instance for the next step.
	 */
	public Segment copy() {
		Segment segment = new Segment();
		segment.point = point;
		segment.length = length;
		segment.distance = distance;
		segment.instruction = instruction;
		return segment;
	}

	@Override
	public String toString() {
		return "Segment [point=" + point + ", length=" + length + ", distance=" + distance
				+ ", instruction=" + instruction + "]";
	}
}
