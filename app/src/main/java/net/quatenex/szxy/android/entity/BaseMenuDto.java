package net.quatenex.szxy.android.entity;

/**
 * 基础的应用menu信息类
 */
public class BaseMenuDto {

}
