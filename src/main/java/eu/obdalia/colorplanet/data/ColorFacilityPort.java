/*
 * Plain holder for one connection point of a facility piece: a type code from the TYPE_ constants,
 * an offset relative to the piece, and a direction.
 */
package eu.obdalia.colorplanet.data;

public class ColorFacilityPort {
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_SPAWNER_UPGRADE = 1;
	public static final int TYPE_PORTAL_GATEWAY_UPGRADE = 2;
	public static final int TYPE_PROBE_UPGRADE = 3;

	public int type;
	public int relX;
	public int relY;
	public int direction;

	public ColorFacilityPort(int type, int relX, int relY, int direction) {
		this.type = type;
		this.relX = relX;
		this.relY = relY;
		this.direction = direction;
	}
}
