package com.evroren.sharer.bluetooth.domain;

/**
 * A txt or zip document found on storage.
 */
public class FileInfo extends AllInfo {
}
