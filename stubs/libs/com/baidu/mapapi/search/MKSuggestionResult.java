/*
 * Stand-in for the Baidu map SDK's MKSuggestionResult (com.baidu.mapapi.search): the result of
 * a suggestion search. Empty: this stand-in runs no such search.
 */
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
