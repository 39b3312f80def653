package com.synetro.client.db;

/**
 * Local database access. GoodClientApplication only holds the type; no screen reads or writes
 * through it yet.
 */
public class DataBaseAdapter {
}
