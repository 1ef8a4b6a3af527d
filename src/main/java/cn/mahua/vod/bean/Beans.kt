/*
 * Shapes the JSON replies. BaseResult is the code, msg and data envelope, and PageResult nests a
 * Page list in it, so the example's data of {"list":[{},{}]} reads as a two-item list.
 */
package cn.mahua.vod.bean

/** The envelope of the /api.php replies. */
open class BaseResult<T> {
    /**
     * Fields left out of a reply keep these defaults: code 0, and null for msg, data and list.
     */
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}

/** The reply of the /index.php/user calls. */
class Result {
    /**
     * Carries only code and msg, with no data.
     */
    var code: Int = 0
    var msg: String? = null
}

/** One page of a list. */
class Page<T> {
    var list: List<T>? = null
}

/** A BaseResult whose data is a page. */
class PageResult<T> : BaseResult<Page<T>>()

// The leaf beans: no code reads their members yet, so each is a class that Gson fills with nothing.
class AgentsScoreBean
class AppConfigBean
class AppUpdateBean
class CardBuyBean
class ChangeAgentsBean
class ChangeAvatorBean
class CollectionBean
class CommentBean
class ExpandCenter
class FeedbackBean
class GetScoreBean
class GoldTipBean
class GoldWithdrawBean
class GoldWithdrawRecordBean
class GroupChatBean
class MessageBean
class MessageDetail
class MyExpand
class OpenRegister
class OrderBean
class PayTipBean
class PlayLogBean
class PointPurchseBean
class RankBean
class ScoreListBean
class ShareBean
class ShareInfoBean
class TabFourInfo
class TaskBean
class UserCenterAdConfig
class UserInfoBean
class UserVideo
class VodBean
