package com.zalrono.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 知识点列表的返回：一级知识点 -> 二级知识点
 */
public class KnowledgeGroupBean extends CommonResponse<HashMap<String, ArrayList<String>>> {

}
