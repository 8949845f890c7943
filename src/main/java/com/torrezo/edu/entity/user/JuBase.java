package com.torrezo.edu.entity.user;

/**
 * 家长基本信息
 *
 */
public class JuBase {

}
