/*
 * Two lowercase extension lists kept as string arrays: one includes pdf, the other holds image
 * types only.
 */
package kd.ai.cvp.common;

/**
 * 组合识别器公共常量
 */
public class ClsCommon {

    public static class ViewParam {
        public static final String[] FILE_ALL_TYPE = {"jpg", "jpeg", "png", "pdf"};
        public static final String[] FILE_IMAGE_TYPE = {"jpg", "jpeg", "png"};
    }
}
