package cn.mahua.av

/** The reply of checkVodTrySee: no code reads its members yet. */
class CheckVodTrySeeBean
