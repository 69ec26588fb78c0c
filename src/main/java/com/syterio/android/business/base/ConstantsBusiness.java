/*
 * Paging defaults: page numbering starts at 1, with 15 items per page.
 */
package com.syterio.android.business.base;

/**
 *  常量接口
 */
public interface ConstantsBusiness {
    int PAGE_OFFSET_START = 1;
    /**
     * 分页默认加载个数
     */
    int PAGE_SIZE = 15;
}
