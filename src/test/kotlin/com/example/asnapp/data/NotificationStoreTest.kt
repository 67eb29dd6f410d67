/*
 * Calls NotificationStore's ingest methods directly and reads the result through items(); each
 * call stands for one fetch. NotificationSettings toggles decide what counts as news. Ids encode
 * their source, as in post_request_2 and sm_req_5.
 */
package com.example.asnapp.data

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the Notifications feed rests on; each test is a fresh member, so stored state never leaks. */
@RunWith(RobolectricTestRunner::class)
class NotificationStoreTest {
    private var user = ""

    @Before
    fun member() {
        // nanoTime makes the name unique per test, so no store carries items or settings from an
        // earlier one. Posts and comments by "7" count as the member's own, as the tests below
        // rely on.
        user = "tester" + System.nanoTime()
        NotificationSettings.configure(user)
        NotificationStore.configure(user, "7", listOf("@Tester"))
    }

    /**
     * Posts default to creator "9", someone other than the member.
     */
    private fun post(id: String, by: String = "9", type: String = "request") =
        Post(id = id, type = type, title = "T$id", creatorId = by)

    /**
     * Builds a comment by author id by, with username "u" plus by and text "c" plus id; the given
     * replies nest under it.
     */
    private fun comment(id: Int, by: String, vararg replies: PostComment) =
        PostComment(id, "u$by", by, "c$id", null, null, null, replies.toList())

    private fun ids() = NotificationStore.items().map { it.id }

    @Test
    fun firstBatchOfAGroupOnlyPrimes() {
        // The first batch for a group only records what is there. Post 1 gives nothing, and only
        // post 2, new in the second batch, is reported.
        NotificationStore.ingestFeedPosts(listOf(post("1")), "Hilo")
        assertEquals(emptyList<String>(), ids())
        NotificationStore.ingestFeedPosts(listOf(post("1"), post("2")), "Hilo")
        assertEquals(listOf("post_request_2"), ids())
    }

    @Test
    fun onePostGivesOneNotification() {
        val match = NotificationRequest("5", "9", "Fix", null, listOf("Carpentry"), emptyList(), emptyList(), emptyList())
        NotificationStore.ingestSkillMatches(listOf(NotificationGroup("Hilo", 1, listOf(match), emptyList())))
        // The empty batch primes Hilo, so post 5 would be news. The single result shows the skill
        // match already covers it and the feed post is not added again.
        NotificationStore.ingestFeedPosts(emptyList(), "Hilo")
        NotificationStore.ingestFeedPosts(listOf(post("5", type = "service_request")), "Hilo")
        assertEquals(listOf("sm_req_5"), ids())
    }

    @Test
    fun ownPostsAreLeftOut() {
        NotificationStore.ingestFeedPosts(emptyList(), "Hilo")
        // Both posts count as own: one by id "7", the other with no creator id and the creator
        // name " tester", despite its leading space and lower case.
        NotificationStore.ingestFeedPosts(listOf(post("1", by = "7"), post("2").copy(creatorId = null, creatorName = " tester")), "Hilo")
        assertEquals(emptyList<String>(), ids())
    }

    @Test
    fun commentsOnOwnPostsAndRepliesToOwnComments() {
        val mine = post("3", by = "7")
        // Comment 1 is the member's own on their own post, so nothing yet. The next batch adds a
        // reply to it and comment 3, one item of each type. The third batch adds only comment 8,
        // since comment 3 is not repeated.
        NotificationStore.ingestPostComments(mine, listOf(comment(1, "7")))
        NotificationStore.ingestPostComments(mine, listOf(comment(1, "7", comment(2, "9")), comment(3, "9")))
        assertEquals(setOf(NotificationStore.TYPE_REPLY, NotificationStore.TYPE_COMMENT), NotificationStore.items().map { it.type }.toSet())
        // A later comment on the same post is news too.
        NotificationStore.ingestPostComments(mine, listOf(comment(3, "9"), comment(8, "9")))
        assertEquals(3, ids().size)
        // On someone else's post, not liked, a comment is not news; with replies off, a reply isn't either.
        NotificationSettings.set("replies", false)
        val theirs = post("4")
        NotificationStore.ingestPostComments(theirs, listOf(comment(5, "7")))
        // Comment 7 on another member's post that is not liked, and reply 6 to the member's own
        // comment while replies are off, both leave the count at 3.
        NotificationStore.ingestPostComments(theirs, listOf(comment(5, "7", comment(6, "9")), comment(7, "9")))
        assertEquals(3, ids().size)
    }

    @Test
    fun matchTogglesDecideWhatIsIngested() {
        NotificationSettings.set("skillMatches", false)
        val skillsOnly = NotificationRequest("1", "9", "A", null, listOf("Carpentry"), emptyList(), emptyList(), emptyList())
        val both = NotificationRequest("2", "9", "B", null, listOf("Carpentry"), emptyList(), listOf("Plants"), emptyList())
        NotificationStore.ingestSkillMatches(listOf(NotificationGroup("Hilo", 2, listOf(skillsOnly, both), emptyList())))
        // With skill matches off, the request matching only by skills is dropped. The one that
        // also matches Plants is kept, carrying only that match.
        assertEquals(listOf(listOf("Plants")), NotificationStore.items().map { it.matched })
    }

    @Test
    fun reportsLinkToTheirReportId() {
        fun item(id: String, reportId: String?, details: String?) =
            AdminNotificationItem(id, "content_report", "", "", null, null, reportId, details, null, null)
        NotificationStore.ingestAdminNotifications(
            listOf(item("1", null, "source=app; reportId=42"), item("2", "8", "reportId=9"), item("3", null, "x=1"))
        )
        // The reportId field wins over details, so item 2 links to 8, not 9. Without it the id is
        // read from details, and with neither the link is admin.html. The transform keeps the text
        // after the last '&', then after the last '/'.
        assertEquals(
            setOf("reportId=42", "reportId=8", "admin.html"),
            NotificationStore.items().map { it.actionUrl!!.substringAfterLast('&').substringAfterLast('/') }.toSet()
        )
    }
}
