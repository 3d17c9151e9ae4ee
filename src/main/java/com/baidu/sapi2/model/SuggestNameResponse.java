package com.baidu.sapi2.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a user-name suggestion, filled by BusinessExecutor from the native JSON.
 */
public class SuggestNameResponse {
    public boolean mIsExists;
    public List<String> mSuggestList = new ArrayList<String>();
}
