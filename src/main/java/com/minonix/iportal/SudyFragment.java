package com.minonix.iportal;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * 应用的基础Fragment
 */
public class SudyFragment extends SherlockFragment {
}
