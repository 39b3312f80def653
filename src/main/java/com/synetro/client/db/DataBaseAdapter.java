package com.synetro.client.db;

/**
 * Local database access. GoodClientApplication creates one at start; no screen reads or writes
 * through it yet.
 */
public class DataBaseAdapter {
}
