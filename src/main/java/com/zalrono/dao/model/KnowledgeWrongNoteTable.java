/*
 * Names the knowledge_wrongnote table, whose rows pair a wrongnotes id (wn_id) with a knowledges
 * id (k_id), as its own comments state.
 */
package com.zalrono.dao.model;

public class KnowledgeWrongNoteTable {
    public static final String TABLE_NAME = "knowledge_wrongnote";
    public static final String ID = "id";           //ID
    public static final String WN_ID = "wn_id";     //From WrongNoteTable   
    public static final String KNOWLEDGE_ID = "k_id";   //from KnowledgeTable
    public static final String EXTRA_1 = "extra_1";
    public static final String EXTRA_2 = "extra_2";
}
