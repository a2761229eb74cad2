/*
 * Runs the combined recognizer on each file in list order and collects the results keyed by file
 * id.
 */
package kd.ai.cvp.core.op;

import java.io.IOException;
import java.util.List;

import kd.ai.cvp.entity.classifier.ClsTargetFile;
import kd.ai.cvp.entity.classifier.ClsTaskDataVO;

/**
 * 组合识别器测试：逐个文件分类识别
 */
public class ClassifierOperateTest {

    public static final ClassifierOperateTest instance = new ClassifierOperateTest();

    public ClsTaskDataVO operate(List<ClsTargetFile> files, long classifierId) throws IOException {
        ClsTaskDataVO task = new ClsTaskDataVO();
        for (ClsTargetFile file : files) {
            // A repeated id overwrites the earlier entry. An IOException on one file stops the
            // loop, and no task is returned.
            task.getResults().put(file.getId(), ClassifierOperateMService.instance.operate(file, classifierId));
        }
        return task;
    }
}
