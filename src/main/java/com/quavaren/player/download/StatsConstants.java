package com.quavaren.player.download;

/**
 * Statistics endpoint, batch delimiter and per-round send limit.
 */
final public class StatsConstants {
	
	public static String statsUrl;
	public static final String DELIMITER = "$$";
	public static final int MAX_BATCH_SIZE = 100;
	
}
