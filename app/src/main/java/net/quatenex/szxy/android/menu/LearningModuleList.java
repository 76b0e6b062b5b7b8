/*
 * Builds a new list of four menu entries for the answering and ranking section, in the order
 * current question, answered questions, class rank, then school rank. Each entry pairs an icon
 * resource with the ModuleType's string form as its label and the ModuleType itself.
 */
package net.quatenex.szxy.android.menu;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.enums.ModuleType;

/**
 * 答题与排名模块列表
 */
public class LearningModuleList {

	public static List<EtohShowModule> learningModules() {
		List<EtohShowModule> modules = new ArrayList<EtohShowModule>();
		modules.add(new EtohShowModule(R.drawable.icon_lldt_dqtm,
				ModuleType.NOW_QUESTION.toString(),
				ModuleType.NOW_QUESTION));
		modules.add(new EtohShowModule(R.drawable.icon_lldt_ydtm ,
				ModuleType.ANSWER_QUESTION.toString(),
				ModuleType.ANSWER_QUESTION));
		modules.add(new EtohShowModule(R.drawable.icon_lldt_bjpm ,
				ModuleType.CLASS_RANK.toString(),
				ModuleType.CLASS_RANK));
		modules.add(new EtohShowModule(R.drawable.icon_lldt_xxpm ,
				ModuleType.SCHOOL_RANK.toString(),
				ModuleType.SCHOOL_RANK));
		return modules;
	}

}
