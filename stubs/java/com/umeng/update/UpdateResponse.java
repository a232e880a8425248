package com.umeng.update;

/**
 * 友盟自动更新 UpdateResponse 的替身（stand-in）：新版本信息，替身从不报告新版本，所以没有内容。
 */
public class UpdateResponse {
}
