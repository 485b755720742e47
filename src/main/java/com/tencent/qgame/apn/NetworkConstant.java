package com.tencent.qgame.apn;

/**
 * Network facts shared with the engine. NetworkTypeTranlate reports the network type as 0 (none),
 * 1 (wifi), 2 (2G), 3 (3G) or 5 (other), and the carrier as 0 (unknown), 1, 2 or 3.
 */
public interface NetworkConstant {
}
