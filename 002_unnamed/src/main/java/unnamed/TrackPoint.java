/*
 * Decodes a counted run of fixed-size track records from a DataInput into immutable points that
 * share one key. Each record holds x, y, an azimuth and a speed. The azimuth is stored in a
 * converted form that getHeading reverses, and an out-of-range value aborts the whole read with
 * IllegalArgumentException.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

public final class TrackPoint {
	private final int rawAzimuth;
	private final Key key;
	
	public final int speed;
	public final int x;
	public final int y;
	
	public final int getHeading() {
		// Applies the same mapping as the constructor, which undoes it. azi 90 is stored as 0 and
		// returned as 90. azi 0 is stored as 90 and returned as 0, and azi 360 is also returned as
		// 0.
		return (450 - rawAzimuth) % 360;
	}

	public final boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TrackPoint that = (TrackPoint)o;

		if (rawAzimuth != that.rawAzimuth || speed != that.speed ||
				x != that.x || y != that.y) {
			
			return false;
		}
		if (key != null? !key.equals(that.key): that.key != null) { 
			return false; 
		}

		return true;
	}

	public final int hashCode() {
		int result = speed;
		result = 31 * result + rawAzimuth;
		result = 31 * result + (key != null? key.id: 0);
		result = 31 * result + x;
		result = 31 * result + y;
		
        return result;
	}

	/**
	 * Only -2 counts as stopped and only values 0 or above count as moving. Other negative speeds
	 * are neither.
	 */
	public final boolean isStopped() {
		return speed == -2;
	}
	
	public final boolean isMoving() {
		return speed >= 0;
	}

	private TrackPoint(Key key, int x, int y, int azi, int speed) {
		this.key = key;
		this.x = x;
		this.y = y;
		if (speed > 127) {
			throw new IllegalArgumentException("Speed wrong: " + speed);
		}
		if (azi < 0 || azi > 360) {
			throw new IllegalArgumentException("Azi wrong: " + azi);
		}
		
		this.speed = speed;   
		this.rawAzimuth = (450 - azi) % 360;
	}

    public static TrackPoint[] readAll(Key key, DataInput buf) throws IOException {
        // The count is unsigned, 0 to 65535. Each record is three signed shorts and one signed
        // byte, seven bytes in all.
        int size = buf.readUnsignedShort();
        TrackPoint[] list = new TrackPoint[size];
        
        for (int i = 0; i < list.length; i++) {
            int x = buf.readShort();
            int y = buf.readShort();
            int azi = buf.readShort();
            int speed = buf.readByte();
            
            list[i] = new TrackPoint(key, x, y, azi, speed);
        }
        
        return list;
    }
}
