package com.torrerex.dependencies.interfaze

/**
 * 这是所有业务接口要继承的接口，便于统一管理。
 * */
interface IBizInterface
