package com.zendavel.qfilehd.activity.welcomepage;

public class TutorialFragment {
}
