package com.minonix.iportal;

/**
 * 可滑动返回页面的基础Activity
 */
public class SudySwipeActivity extends SudyActivity {
}
