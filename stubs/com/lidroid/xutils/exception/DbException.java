// Stand-in for xUtils 2 (not served): the checked exception of the download manager's calls.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
}
