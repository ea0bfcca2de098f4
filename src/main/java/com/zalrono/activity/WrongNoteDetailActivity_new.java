package com.zalrono.activity;

import com.garlalia.core.activity.BaseActivity;

public class WrongNoteDetailActivity_new extends BaseActivity {
}
