package com.tellerel.sdk2.beans;

import java.util.List;

/** data: 小号列表 */
public class SmallBean extends BaseBean<List<String>> {
}
