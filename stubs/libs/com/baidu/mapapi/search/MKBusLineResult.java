/*
 * Stand-in for the Baidu map SDK's MKBusLineResult (com.baidu.mapapi.search): the result of
 * a bus line search. Empty: this stand-in runs no such search.
 */
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
