package com.nhn.pwe.android.mail.core;

import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;

/**
 * NClick 로그 수집 관련 상수값 관리 클래스
 */

public class MailNClickConstant {

    // Left navigation
    public static final String MBX_INBOX = "mbx.inbox"; // 받은 메일함
    public static final String MBX_TOME = "mbx.tome"; // 나에게 온 메일함
    public static final String MBX_UNREAD = "mbx.unread"; // 안읽은 메일함
    public static final String MBX_ALL = "mbx.all"; // 전체 메일함
    public static final String MBX_SENT = "mbx.sent"; // 보낸 메일함
    public static final String MBX_DRAFT = "mbx.draft"; // 임시보관함
    public static final String MBX_TRASH = "mbx.trash"; // 휴지통
    public static final String MBX_SPAM = "mbx.spam"; // 스팸함
    public static final String MBX_RECEIPT = "mbx.receipt"; // 공지/수신확인

    public static final String MBX_PROFILE= "mbx.profile"; // 프로파일 사진 영역
    public static final String MBX_MYBOX = "mbx.mybox"; // 내 메일함
    public static final String MBX_IMPORTANT = "mbx.important"; // 주요 메일함
    public static final String MBX_VIP = "mbx.vip"; // VIP 메일함
    public static final String MBX_ATTACH = "mbx.attach"; // 첨부 메일함

    public static final String MBX_OUTMAIL = "mbx.outmail"; // 외부 메일
    public static final String MBX_SETTING = "mbx.setting"; // 설정
    public static final String MBX_SPAMDELOUT = "mbx.spamdelout"; // spamdelout
    public static final String MBX_TRASHDELOUT = "mbx.trashdelout"; // trashdelout

    public static final String EXE_CNT = "exe.cnt";

    // MailList
    /**
     * LST 편지 목록 툴바이미지 클릭
     */
    public static final String LST_MAILBOX = "lst.mailbox"; // 메일목록 상단 메일함
    public static final String LST_COMPOSE = "lst.compose"; // 메일목록 상단 편지쓰기버튼
    public static final String LST_VIEWFILTER = "lst.viewfilter"; // 메일목록 상단 보기 필터 버튼

    /**
     * LST편지목록 View필터 이미지 클릭
     */
    public static final String LST_V_TIME = "lst*v.time"; // 시간순 보기
    public static final String LST_V_CONVERSATION = "lst*v.conversation"; // 말풍선 보기

    public static final String LST_SEARCH = "lst.search"; // 메일목록 검색보기

    public static final String SCH_RECENT = "sch.recent"; // 최근 검색어
    public static final String SCH_RDEL = "sch.rdel"; // 최근 검색어에서 삭제
    public static final String RDM_PROFILE = "rdm.profile"; // 프로파일 사진 영역
    public static final String SCH_DETAIL = "sch.detail"; // 검색어의 상세 정보 영역
    public static final String RDM_STAR = "rdm.star"; // 즐겨찾기
    public static final String SCH_ATTACH = "sch.attach"; // 검색어의 첨부파일표시 이미지정보영역
    /**
     * Belongs with the lst*v view-filter codes by prefix, even though it sits among search and
     * read codes.
     */
    public static final String LST_V_SENDER = "lst*v.sender"; // 편지 필터 보기 - 발신자별 보기
    public static final String RDM_TODETAIL = "rdm.todetail";// 상세 받는사람 영역
    public static final String RDM_CCDETAIL = "rdm.ccdetail"; // 상세 참조 영역
    public static final String RDM_BCCDETAIL = "rdm.bccdetail"; // 상세 숨은참조 영역

    /**
     * lsm_c : 말풍선 보기
     */
    public static final String LSM_C_LIST = "lsm*c.list"; // 편지 필터 보기

    /**
     * lsm_p : 사람별 보기
     */
    public static final String LSM_P_LIST = "lsm*p.list"; // 편지 필터 보기
    public static final String LST_V_ATTACH = "lst*v.attach"; // 편지 필터 보기 - 첨부 있는 메일보기
    public static final String LST_V_IMPORTANT = "lst*v.important"; // 편지 필터 보기 – 주요 메일 보기
    public static final String LST_V_VIP = "lst*v.vip"; // 편지 필터 보기 – VIP 메일 보기
    public static final String LST_V_UNREAD = "lst*v.unread"; // 편지 필터 보기 – 안 읽은 메일 보기

    /**
     * Moving to the next or previous mail in the read view. The value uses the rdm*s sub-area.
     */
    public static final String RDM_S_NEXT = "rdm*s.next"; // 다음메일 보기
    public static final String RDM_S_PREV = "rdm*s.prev"; // 이전 메일보기

    public static final String RDM_ATTACH = "rdm.attach"; // 첨부파일표시 이미지 정보 영역
    /**
     * Attachment actions in the read view share the rdm_atc prefix. The N-suffixed codes carry the
     * 엔드라이브 saves.
     */
    public static final String RDM_ATC_VIEWER = "rdm_atc.viewer"; // 첨부파일확장자, viewer 자세히보기 클릭
    public static final String RDM_ATC_SHARE = "rdm_atc.share"; // 첨부파일확장자, viewer 자세히보기 정보>메일 공유하기 클릭
    public static final String RDM_ATC_SAVE = "rdm_atc.save"; // 첨부파일확장자, viewer 자세히보기 정보>저장하기 클릭
    public static final String RDM_ATC_SAVEALL = "rdm_atc.saveall"; // 하나의 첨부파일, 전체저장하기 클릭
    public static final String RDM_ATC_NSAVE = "rdm_atc.nsave"; // 개별첨부파일 클릭 , N드라이브 정보 > 전체 저장 클릭
    public static final String RDM_ATC_NSAVEALL = "rdm_atc.nsaveall"; // 전체첨부파일, N드라이브 정보 > 전체 저장하기 클릭
    /**
     * Profile-photo actions in the read view share rdm_prf. Share targets add *s, as in
     * rdm_prf*s.kakao.
     */
    public static final String RDM_PRF_SAVE = "rdm_prf.save"; // 프로파일 사진, 주소록에저장
    public static final String RDM_PRF_MAIL = "rdm_prf.mail"; // 프로파일 사진, 메일 보내기
    public static final String RDM_PRF_PHONE = "rdm_prf.phone"; // 프로파일 사진, 전화
    public static final String RDM_PRF_VIP = "rdm_prf.vip"; // 프로파일 사진, VIP 등록
    public static final String RDM_PRF_S_MSG = "rdm_prf*s.msg"; // 프로파일 사진, 공유하기 문자 보내기
    public static final String RDM_PRF_S_NMAIL = "rdm_prf*s.nmail"; // 프로파일 사진, 공유하기 모두 메일로 공유하기
    public static final String RDM_PRF_S_KAKAO = "rdm_prf*s.kakao"; // 프로파일 사진, 공유하기 카카오톡
    public static final String RDM_PRF_S_LINE = "rdm_prf*s.line"; // 프로파일 사진, 공유하기 라인
    public static final String RDM_PRF_S_BAND = "rdm_prf*s.band"; // 프로파일 사진, 공유하기 밴드
    public static final String RDM_PRF_SHARE = "rdm_prf.share"; // 프로파일 사진, 공유하기

    /**
     * Codes with the wgl_ prefix are kept apart from the in-app lst and mbx codes, even where the
     * action matches.
     */
    public static final String WGL_LST_REFRESH = "wgl_lst.refresh"; // 메일목록 새로고침
    public static final String WGL_LST_MORE = "wgl_lst.more";
    public static final String WGL_LST_COMPOSE = "wgl_lst.compose"; // 편지쓰기
    public static final String WGL_LST_LIST = "wgl_lst.list"; // 메일목록 메일목록으로 이동
    public static final String WGL_LST_READ = "wgl_lst.read"; // 메일목록 읽은메일로 이동
    public static final String WGL_BOX_ICON = "wgl_box.icon";

    public static final String RDM_I_ACCEPT = "rdm*i.accept"; // 초대메일참석
    public static final String RDM_I_REJECT = "rdm*i.reject"; // 초대메일거절
    public static final String RDM_I_NOTYET = "rdm*i.notyet"; // 초대메일미정

    public static final String RDM_REFRESH = "rdm.refresh"; // 읽기 메뉴 새로고침
    public static final String RDT_SEND = "rdt.send"; // 읽기메일 메뉴 보내기
    public static final String RDT_REPLY = "rdt.reply"; // 읽기메일 메뉴 보내기 버튼 선택 시 답장
    public static final String RDT_FORWARD = "rdt.forward"; // 읽기메일 메뉴 보내기 버튼 선택 시 전달
    public static final String RDT_REPLYALL = "rdt.replyall"; // 읽기메일 메뉴 보내기 버튼 선택 시 전체 답장
    public static final String RDT_DEL = "rdt.del"; // 읽기메일 메뉴 삭제버튼
    public static final String RDT_SPAM = "rdt.spam"; // 읽기메일 메뉴 스팸신고버튼
    public static final String RDT_UNSPAM = "rdt.unspam"; // 읽기메일 메뉴 스팸해제버튼
    public static final String RDT_MOVE = "rdt.move"; // 읽기메일 메뉴 메일이동버튼
    public static final String RDT_DELOUT = "rdt.delout"; // 읽기메일 메뉴 확인,삭제 버튼 선택 시 완전삭제 버튼
    public static final String RDT_READ = "rdt.read"; // 읽기메일 메뉴 확인,삭제 버튼 선택 시 읽음으로 이동 버튼

    /**
     * MOV 이동대상 선택 UI 페이지
     */
    public static final String MOV_MYBOX = "mov.mybox"; // 이동대상 선택 UI 내메일함선택
    public static final String MOV_INBOX = "mov.inbox"; // 이동대상 선택 UI 받은메일함선택
    public static final String MOV_TRASH = "mov.trash"; // 이동대상 선택 UI 휴지통선택
    public static final String MOV_SPAM = "mov.spam"; // 이동대상 선택 UI 스팸함선택
    public static final String MOV_MOVE = "mov.move"; // 이동대상 선택 UI 이동버튼

    /**
     * lst*m codes act on selected items. lst*c codes (READALL here, DELALL and MOVEALL below) act
     * on all items, per their comments.
     */
    public static final String LST_M_READ = "lst*m.read"; // 읽은메일 확인하기
    public static final String LST_M_DEL = "lst*m.del"; // 삭제
    public static final String LST_M_DELOUT = "lst*m.delout"; // 완전삭제
    public static final String LST_M_SPAM = "lst*m.spam"; // 스팸신고
    public static final String LST_M_UNSPAM = "lst*m.unspam"; // 스팸해제
    public static final String LST_M_MOVE = "lst*m.move"; // 메일이동
    public static final String LST_M_SELALL = "lst*m.selall"; // 전체선택
    /**
     * Uses the lst*c prefix although it sits among lst*m codes.
     */
    public static final String LST_C_READALL = "lst*c.readall"; // 모두 읽음
    public static final String LST_M_DESEL = "lst*m.desel"; // 전체선택해제

    /**
     * LSM_S 삭제,읽음 선택및 클릭, 좌우스와이프
     */
    public static final String LSM_S_DEL = "lsm*s.del"; // 휴지통으로이동
    public static final String LSM_S_DELOUT = "lsm*s.delout"; // 완전삭제
    public static final String LSM_S_READ = "lsm*s.read"; // 읽음이동
    public static final String LSM_READ = "lsm.read"; // 읽은메일 확인하기
    public static final String LSM_STAR = "lsm.star"; // 즐겨찾기

    public static final String LST_C_DELALL = "lst*c.delall"; // 모두 삭제
    public static final String LST_C_MOVEALL = "lst*c.moveall"; // 모두 이동

    /**
     * Compose screen buttons use wtt. Compose menu items use wtm, and sticker and attachment
     * choices add _stc and _atc.
     */
    public static final String WTT_SEND = "wtt.send"; // 보내기
    public static final String WTT_SAVE = "wtt.save"; // 작성중저장
    public static final String WTT_DEL = "wtt.del"; // 삭제
    public static final String WTT_CLOSE = "wtt.close"; // 닫기
    public static final String WTT_TMCANCEL = "wtt.tmcancel"; // 임시저장 팁 닫기
    public static final String WTT_TOME = "wtt.tome";

    public static final String WTM_CONTACT = "wtm.contact";
    public static final String WTM_ATTACH = "wtm.attach"; // 첨부파일
    public static final String WTM_HEADER = "wtm.header";
    public static final String WTM_LINESTICKER = "wtm.linesticker"; // 라인 스티커
    public static final String WTM_ACONTACT = "wtm.acontact"; // 주소록

    public static final String WTM_STC_INSTALL = "wtm_stc.install"; // 스티커 설치
    /**
     * 파일 첨부 선택 화면
     */
    public static final String WTM_ATC_GALLERY = "wtm_atc.gallery"; // 파일첨부의 갤러리
    public static final String WTM_ATC_VIEWER = "wtm_atc.viewer"; // 파일첨부의 뷰어
    public static final String WTM_ATC_CAMERA = "wtm_atc.camera"; // 파일첨부의 카메라
    public static final String WTM_ATC_NDRIVE = "wtm_atc.ndrive"; // 파일첨부의 엔드라이브
    public static final String WTM_ATC_ETC = "wtm_atc.etc"; // 파일첨부의 기타파일

    /**
     * REC_NOITICE 공지 수신확인 상세 정보
     */
    public static final String REC_READ = "rec.read"; // 읽음
    public static final String REC_CANCEL = "rec.cancel"; // 취소
    public static final String REC_CANCELALL = "rec.cancelall"; // 전체취소
    /**
     * This has the same string as MBX_RECEIPT, so both constants log under one code.
     */
    public static final String REC_RECEIPT = "mbx.receipt"; // 공지/수신확인

    /**
     * SRS 연관메일 시간 Tab
     */
    public static final String SRS_SENDER = "srs.sender"; // Sender
    public static final String SRS_READ = "srs.read"; // Read

    /**
     * SET 설정 메뉴
     */
    public static final String SET_GENERAL = "set.general"; // 일반
    public static final String SET_PROFILE = "set.profile"; // 프로필
    public static final String SET_HELP = "set.help";//도움말
    public static final String SET_NOTICE = "set.notice"; // 공지사항
    public static final String SET_PROGRAMINFO = "set.programinfo"; // 프로그램 정보

    /**
     * 일반 설정
     * 일반 - 기본 메일함
     * 일반 - 읽은 메일 처리
     * 일반 - 패스 코드 잠금
     * 일반 - 패스 코드 잠금 - 패스 코드 잠금 변경
     * 일반 - 서명등록
     * 일반 - 외부메일 등록
     * 일반 - 로컬 메일 서버에 메일 저장
     * 일반 - 로컬 메일 서버에 메일 저장 - 전체저장하기 버튼클릭
     */

    public static final String SET_GNR_DEFAULTBOX = "set_gnr.defaultbox"; // 기본메일함
    /**
     * Default-mailbox choices under set_gnr*d. Each choice pairs with a mailbox code in the mbx
     * group. SET_GNR_D_SAVE at the end of the class shares the prefix.
     */
    public static final String SET_GNR_D_INBOX = "set_gnr*d.inbox"; // 받은메일함
    public static final String SET_GNR_D_TOMEBOX = "set_gnr*d.tomebox"; // 나에게온메일함
    public static final String SET_GNR_D_UNREAD = "set_gnr*d.unread"; // 안읽은메일함
    public static final String SET_GNR_D_ALL = "set_gnr*d.all"; // 전체메일함
    public static final String SET_GNR_D_STAR = "set_gnr*d.star"; // 중요메일함
    public static final String SET_GNR_D_MYBOX = "set_gnr*d.mybox"; // 내가설정한메일함
    public static final String SET_GNR_D_VIP = "set_gnr*d.vip"; // VIP메일함
    public static final String SET_GNR_D_ATTACH = "set_gnr*d.attach"; // 첨부메일함

    public static final String SET_GNR_ADJWIDTH = "set_gnr.adjwidth"; // 화면 너비 조절
    public static final String SET_GNR_OUTSETTING = "set_gnr.outsetting"; // 외부메일 설정
    public static final String SET_GNR_SIGNSETTING = "set_gnr.signsetting"; // 서명등록
    public static final String SET_GNR_PASSCODELOCK = "set_gnr.passcodelock"; // 패스코드잠금설정
    public static final String SET_GNR_PASSCODECHANGE = "set_gnr.passcodechange"; // 패스코드잠금변경
    public static final String SET_GNR_LOCFILE = "set_gnr.locfile"; // 로컬 메일 서버에 메일 저장
    public static final String SET_GNR_S_SAVE = "set_gnr*s.save"; // 로컬 메일 서버에 메일 저장 - 읽은메일 전체저장하기 클릭

    /**
     * 알림 설정
     */
    public static final String SET_ALM_NEW = "set_alm.new"; // 새메일 알림
    public static final String SET_ALM_MAILBOX = "set_alm.mailbox"; // 새메일함알림
    public static final String SET_ALM_MAILBOXLIST = "set_alm.mailboxlist"; // 메일함목록
    public static final String SET_ALM_VIP = "set_alm.vip"; // VIP메일알림
    public static final String SET_ALM_SOUND = "set_alm.sound"; // 알림음
    public static final String SET_ALM_VIBRATION = "set_alm.vibration"; // 진동
    public static final String SET_ALM_ETIQUETTEON = "set_alm.etiquetteon"; // 에티켓모드설정
    public static final String SET_ALM_ETIQUETTEOFF = "set_alm.etiquetteoff"; // 에티켓모드해제

    /**
     * 프로필 설정
     * 프로필 - 프로필사진이미지
     * 프로필 - 자신의 이름
     * 프로필 - 로그인 정보
     */
    public static final String SET_PRF_PHOTOEDIT = "set_prf.photoedit";
    public static final String SET_PRF_NAMESAVE = "set_prf.namesave"; // 설정 > 프로필 - 수정
    public static final String SET_PRF_NAMEDEL = "set_prf.namedel"; // 설정 > 프로필 - 삭제
    public static final String SET_PRF_LOGIN = "set_prf.login"; // 설정 > 프로필 - 로그인 정보
    /**
     * Uses the set_prm prefix, while the menu entry itself is set.programinfo.
     */
    public static final String SET_PRM_UPDATE = "set_prm.update"; // 설정 프로그램정보 – 업데이트 클릭

    /**
     * Shares the set_gnr*d prefix of the default-mailbox choices above.
     */
    public static final String SET_GNR_D_SAVE = "set_gnr*d.save";

    /**
     * Maps a folder serial number to its mailbox click code. For example, -2 (FOLDER_UNREAD) gives
     * "mbx.unread", while 7 matches no case and gives MBX_MYBOX ("mbx.mybox").
     */
    public static String getFolderSelectionCode(int folderSN) {
        String code = MBX_MYBOX;

        switch (folderSN) {
            case FolderUtils.FOLDER_INBOX:
                code = MBX_INBOX;
                break;
            case FolderUtils.FOLDER_SENT:
                code = MBX_SENT;
                break;
            case FolderUtils.FOLDER_SPAM:
                code = MBX_SPAM;
                break;
            case FolderUtils.FOLDER_WRITE_TO_ME:
                code = MBX_TOME;
                break;
            case FolderUtils.FOLDER_TRASH:
                code = MBX_TRASH;
                break;
            case FolderUtils.FOLDER_DRAFT:
                code = MBX_DRAFT;
                break;
            case FolderUtils.FOLDER_TRACKING:
                code = MBX_RECEIPT;
                break;
            case FolderUtils.FOLDER_FLAGGED:
                code = MBX_IMPORTANT;
                break;
            case FolderUtils.FOLDER_SENT_TO_ME:
                code = MBX_SENT;
                break;
            case FolderUtils.FOLDER_UNREAD:
                code = MBX_UNREAD;
                break;
            case FolderUtils.FOLDER_TOTAL:
                code = MBX_ALL;
                break;
            case FolderUtils.FOLDER_ATTCHMENT:
                code = MBX_ATTACH;
                break;
            case FolderUtils.FOLDER_VIP:
                code = MBX_VIP;
                break;
        }
        return code;
    }
}
