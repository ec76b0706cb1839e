package com.evroren.sharer.bluetooth.domain;

/**
 * A music row of the media store.
 */
public class MusicInfo extends AllInfo {
}
