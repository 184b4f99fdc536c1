# Stand-in for the app's HTTP API server (ApiConfig.baseUrl https://m.voiceapp.example/api-mobile/), its file host
# and its speech-synthesis (TTS) servers. Python 3, standard library only; seed data in seed.json beside this file.
#
# Run: python3 stubs/server/api_server.py [port [cert]]   (default 18089, listens on 127.0.0.1)
# The JVM reaches it as its HTTP proxy (http.proxyHost/http.proxyPort), so requests arrive with absolute URLs
# ("GET http://m.voiceapp.example/files/..."); plain paths ("/api-mobile/prog_qry") work too. It is the JVM's
# https proxy as well: a CONNECT tunnel is answered with TLS under a self-signed certificate for
# m.voiceapp.example, made at start with openssl into cert (default target/api-stand-in.pem; the tests trust it).
# Dispatch is on the path only, for any host:
#   /.../api-mobile/<name>   JSON API (network.md §2-3): GET params in the query string, POST params as a JSON body;
#                            answers {"status":"0","message":"",...}. The user is the one signed in on the session
#                            (header X-Session-Id, else body session_id); an unsigned session is its own user.
#                            Sign-in: user_login {"phone", any password/code} binds the session to that phone's user;
#                            user_login and user_info_qry answer {"user_info":{user_id,nickname,phone,poster},"coins":n}.
#                            user_recommend_code {"recommend_code": another user's id}: 10 coins to each, once.
#                            video_works_upload: the body is a video file's bytes; stores it as a new video work of
#                            the user and answers {"works_id","video_url"}.
#   /files/...               generated files: img/<kind>/<id>.png, audio/{speaker,bgmusic,works}/<id>.wav,
#                            material/<template id>.zip, font/<any>.ttf; uploaded videos: video/works/<id>.mp4 (Range
#                            answers 206; a plain GET of a zip, font or video above 512 KB answers 413 with
#                            "Content-Range: bytes */<total>")
#   /tts                     speech stream: POST JSON {"speaker","speed","volume","text","index","count",...}
#                            (or the same keys as query/form params) -> audio/wav, PCM 16-bit mono 16 kHz
#   /h5pay                   the H5 pay page handed out as mweb_url (never pays)
#   /, /help, /contact, /activity/...   the web pages the app opens (website, help and feedback, contact us, banner
#                            links): a generated HTML page, its title and the query it was asked with
#   /files/video/<id>.mp4    a template's preview video: a placeholder MP4 (a file type box and an empty media box)
# Test-only paths (the app never calls them; POST JSON, answer JSON):
#   /test/add_coins  {"user_id"|"phone"|"session_id": ..., "coins": n}  adds n coins to that user
#   /test/mark_paid  {"pay_order_id"|"order_no"|"recharge_order_id": ...}  marks the order paid (a pay order starts
#                    its work's synthesis; a recharge order adds its coins to its user)
import glob, hashlib, html, io, itertools, json, math, os, re, ssl, struct, subprocess, sys, tempfile, threading, time
import zipfile, zlib
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'seed.json'), encoding='utf-8') as f:
    SEED = json.load(f)
CFG = SEED['config']
FILES = CFG['files_base']
RATE = 16000
BIG = 512 * 1024
LOCK = threading.RLock()
IDS = itertools.count(1001)
USERS, SESSIONS, WORKS, ORDERS, RECHARGES = {}, {}, {}, {}, {}
CACHE = {}
SPEAKERS = {s['speaker_no']: s for s in SEED['speakers']}
MUSIC = {m['music_id']: m for m in SEED['bgmusics']}
SAMPLES = {w['works_id']: w for w in SEED['works']}
TPLS = {t['id']: t for t in SEED['video_templates']}

# ---------------------------------------------------------------- text, prices
TAG = re.compile(r'\[(?:p|dd)(\d+)\]|\[[a-z]+\d*\]')
PUNCT = set('，。！？、；：,.!?;:…—“”"\'（）()')


def words(text):
    return sum(1 for c in TAG.sub('', text or '') if not c.isspace() and c not in PUNCT)


def amount(x):
    return ('%.2f' % x).rstrip('0').rstrip('.')


def unit_yuan(speaker_no, n):
    s = SPEAKERS.get(speaker_no)
    return math.ceil(n / 100) * s['unit_price'] if s and n else 0


def price(no, n):
    """Price of n words: yuan, or coins for a virtual anchor (speaker_type 1)."""
    return unit_yuan(no, n) * (CFG['coins_per_yuan'] if SPEAKERS.get(no, {}).get('speaker_type') == 1 else 1)


def speaker_out(s):
    o = {k: v for k, v in s.items() if k not in ('unit_price', 'tone', 'category_id')}
    o['img_url'] = FILES + 'img/speaker/%s.png' % s['speaker_no']
    o['audio_url'] = FILES + 'audio/speaker/%s.wav' % s['speaker_no']
    prices = [{'speaker_id': s['speaker_no'], 'desc_info': t['desc_info'], 'real_amount': amount(price(s['speaker_no'], t['max_words']))}
              for t in CFG['price_tiers']]
    o['realPrices' if s['speaker_type'] == 1 else 'realAnchorPrices'] = prices
    return o


def music_out(m):
    o = {k: v for k, v in m.items() if k not in ('seconds', 'tone', 'category_id')}
    o['audio_url'] = FILES + 'audio/bgmusic/%s.wav' % m['music_id']
    return o


def simple(no):
    s = SPEAKERS.get(no, {})
    return {'speaker_no': no, 'speaker_name': s.get('speaker_name', ''), 'img_url': FILES + 'img/speaker/%s.png' % no}


def sample_out(w, detail):
    s, m = SPEAKERS.get(w['speaker_no'], {}), MUSIC.get(w['bgmusic_no'], {})
    o = {k: v for k, v in w.items() if k not in ('prog_id', 'text_portions')}
    o.update(audio_url=FILES + 'audio/works/%s.wav' % w['works_id'], img_url=FILES + 'img/works/%s.png' % w['works_id'],
             speaker_name=s.get('speaker_name', ''), speaker_img_url=FILES + 'img/speaker/%s.png' % w['speaker_no'],
             bgmusic_name=m.get('music_name', ''), bgmusic_url=FILES + 'audio/bgmusic/%s.wav' % w['bgmusic_no'])
    if detail and w.get('text_portions'):
        o['text_portions'] = w['text_portions']
        o['speakers'] = [simple(no) for no in dict.fromkeys(p['speaker_no'] for p in w['text_portions'])]
    if not detail:
        o.pop('works_text')
    return o


def template_out(t, detail):
    o = {k: v for k, v in t.items() if k not in ('prog_id', 'prices', 'materials', 'poi', 'thumb_height')}
    o.update(thumb_url=FILES + 'img/template/%s.png' % t['id'], video_url=FILES + 'video/%s.mp4' % t['id'],
             price_desc='免费' if not t['prices'][0]['real_amount'] else '%d元起' % t['prices'][0]['real_amount'])
    if detail:
        o['materials'] = materials(t, lambda name: FILES + 'img/material/%s' % name)
    return o


def materials(t, ref):
    out = []
    for i, m in enumerate(t['materials']):
        m = dict(m)
        if m['type'] == 2:
            m['edit_ref'] = ref('%s_%d.png' % (t['id'], i))
            m['decoration'] = ref('%s_%d_deco.png' % (t['id'], i))
        out.append(m)
    return out


# ---------------------------------------------------------------- users, works, orders
def user(uid):
    if uid not in USERS:
        USERS[uid] = {'user_id': uid, 'nickname': '用户' + uid[-4:], 'phone': '', 'poster': FILES + 'img/user/%s.png' % uid,
                      'coins': 0}
    return USERS[uid]


def current(h, p):
    sid = h.headers.get('X-Session-Id') or p.get('session_id') or ''
    return user(SESSIONS.get(sid) or ('s' + hashlib.md5(sid.encode()).hexdigest()[:8] if sid else 'guest'))


def synth_len(w):
    c = CFG['synth_seconds']
    return min(c['max'], c['base'] + c['per_char'] * sum(words(i.get('speaking_text')) for i in w['synth_infos']))


def start_synth(order):
    w = WORKS.get(order.get('works_id'))
    if w and w['synth_start'] is None:
        w['synth_start'] = time.time()


def works_out(w):
    first = w['synth_infos'][0] if w['synth_infos'] else {}
    s, m = SPEAKERS.get(first.get('speaker_no'), {}), MUSIC.get(first.get('bgmusic_no'), {})
    o = {'id': w['id'], 'works_name': w['works_name'], 'works_type': str(w['works_type']), 'create_time': w['create_time'],
         'works_text': ''.join(i.get('speaking_text', '') for i in w['synth_infos']), 'audio_url': '',
         'speaker_no': first.get('speaker_no', ''), 'speaker_name': s.get('speaker_name', first.get('speaker_name', '')),
         'speaker_url': FILES + 'img/speaker/%s.png' % first.get('speaker_no', ''), 'bgmusic_no': first.get('bgmusic_no', ''),
         'bgmusic_name': m.get('music_name', ''), 'bgmusic_url': FILES + 'audio/bgmusic/%s.wav' % m['music_id'] if m else '',
         'speaking_rate': int(first.get('speaking_rate') or 0)}
    if len(w['synth_infos']) > 1:
        o['text_portions'] = [{'speaker_no': i.get('speaker_no'), 'text_content': i.get('speaking_text')} for i in w['synth_infos']]
        o['speakers'] = [simple(no) for no in dict.fromkeys(i.get('speaker_no') for i in w['synth_infos'])]
    if w['synth_start'] is None:
        o.update(synth_stauts=-1, percent=0, toPercent=0, remain_seconds=int(synth_len(w)))
        return o
    total, done = synth_len(w), time.time() - w['synth_start']
    if done >= total:
        o.update(synth_stauts=1, percent=100, toPercent=100, remain_seconds=0, audio_url=FILES + 'audio/works/%s.wav' % w['id'])
    else:
        o.update(synth_stauts=2, percent=int(done * 100 / total), toPercent=min(99, int((done + 2) * 100 / total)),
                 remain_seconds=int(math.ceil(total - done)))
    return o


def order_out(o):
    return {k: o[k] for k in ('id', 'order_no', 'order_name', 'works_id', 'real_amount', 'order_status', 'pay_type', 'create_time')}


def recharge_out(o):
    return {k: o[k] for k in ('id', 'order_no', 'order_status', 'real_amount', 'coins', 'recharge_template_id', 'create_time')}


def new_id():
    return str(next(IDS))


def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


def page(p, items, key):
    pn, ps = int(p.get('pn') or 0), int(p.get('ps') or 20)
    return {'total': len(items), key: items[pn * ps:(pn + 1) * ps]}


def fail(msg):
    return {'status': '1', 'message': msg}


def ok(**kw):
    return dict(status='0', message='', **kw)


# ---------------------------------------------------------------- endpoints
def api(name, p, h):
    u = current(h, p)
    eq = lambda a, b: b in (None, '') or str(a) == str(b)
    if name == 'prog_qry':
        return ok(progs=[x for x in SEED['progs'] if eq(x['prog_type'], p.get('prog_type'))])
    if name == 'category_qry':
        return ok(categories=[{k: c[k] for k in ('category_id', 'category_name')} for c in SEED['categories']
                              if eq(c['category_type'], p.get('category_type')) and c.get('parent_id', '') == (p.get('parent_id') or '')])
    if name == 'speakers_qry_by_categ':
        found = [speaker_out(s) for s in SEED['speakers'] if eq(s['category_id'], p.get('category_id'))
                 and eq(s.get('sub_category_id'), p.get('sub_category_id'))]
        return ok(**page(p, found, 'speakers'))
    if name == 'speaker_price_batch_calc':
        n = int(p.get('word_count') or 0)
        return ok(speaker_prices=[{'speaker_id': no, 'desc_info': '%d字' % n, 'real_amount': amount(price(no, n))}
                                  for no in p.get('speaker_ids') or [] if no in SPEAKERS])
    if name == 'bgmusics_qry_by_categ':
        return ok(**page(p, [music_out(m) for m in SEED['bgmusics'] if eq(m['category_id'], p.get('category_id'))], 'bgmusics'))
    if name == 'works_qry_by_prog':
        found = [sample_out(w, False) for w in SEED['works'] if eq(w['prog_id'], p.get('prog_no'))]
        r = ok(total=len(found), works_list=found)
        if p.get('need_banners') == '1':
            r['banners'] = banners(p.get('prog_no'))
        return r
    if name == 'works_qry':
        w = SAMPLES.get(p.get('works_id'))
        return ok(works=sample_out(w, True)) if w else fail('作品不存在')
    if name == 'banners_qry':
        found = banners(p.get('prog_id'))
        return ok(total=len(found), banners=found)
    if name == 'video_template_list':
        return ok(**page(p, [template_out(t, False) for t in SEED['video_templates'] if eq(t['prog_id'], p.get('prog_id'))], 'templates'))
    if name == 'video_template_detail':
        t = TPLS.get(p.get('video_tpl_id'))
        return ok(template=template_out(t, True)) if t else fail('模板不存在')
    if name == 'video_price_list':
        t = TPLS.get(p.get('video_tpl_id'))
        return ok(total=len(t['prices']), video_prices=t['prices']) if t else fail('模板不存在')
    if name == 'app_base_config':
        return ok(**CFG['base'])
    if name == 'app_cfg_sharing':
        s = dict(CFG['sharing'].get(str(p.get('content_type')), CFG['sharing']['default']))
        return ok(share_img_url=FILES + 'img/share/%s.png' % p.get('content_type'), **s)
    if name == 'app_cfg_synth_server':
        return ok(servers=[s for s in CFG['synth_servers'] if eq(s['speaker_no'], p.get('province_name')) or not s['speaker_no']])
    if name == 'app_upgrade':
        return ok(**CFG['upgrade'])
    if name == 'user_login':
        phone = str(p.get('phone') or p.get('mobile') or p.get('account') or '').strip()
        if not phone:
            return fail('请输入手机号')
        uid = 'u' + hashlib.md5(phone.encode()).hexdigest()[:8]
        usr = user(uid)
        if not usr['phone']:
            usr.update(phone=phone, nickname=phone[:3] + '****' + phone[-4:])
        sid = h.headers.get('X-Session-Id') or p.get('session_id')
        if sid:
            SESSIONS[sid] = uid
        return user_answer(usr)
    if name == 'user_info_qry':
        return user_answer(u)
    if name == 'user_recommend_code':  # the code is the recommending user's id; both get 10 coins, once
        code = str(p.get('recommend_code') or '')
        if code not in USERS or code == u['user_id']:
            return fail('推荐码无效')
        if u.get('recommended_by'):
            return fail('已填写过推荐码')
        u['recommended_by'] = code
        u['coins'] += 10
        USERS[code]['coins'] += 10
        return ok()
    if name == 'recharge_order_total_coins':
        return ok(total_coins=u['coins'])
    if name == 'works_synth_add':
        infos = p.get('synth_infos') or []
        if not infos or not all(words(i.get('speaking_text')) or TAG.search(i.get('speaking_text') or '') for i in infos):
            return fail('合成文本不能为空')
        if any(i.get('speaker_no') not in SPEAKERS for i in infos):
            return fail('发音人不存在')
        w = {'id': new_id(), 'user': u['user_id'], 'works_type': int(p.get('works_type') or 1), 'works_name': '',
             'synth_infos': infos, 'synth_start': None, 'paid': False, 'create_time': now()}
        WORKS[w['id']] = w
        return ok(temp_works_id=w['id'])
    if name == 'works_synth_sign':
        hc = p.get('synth_text_hash_code')
        return ok(synth_sign=hashlib.sha1(('voiceapp:' + hc).encode()).hexdigest()) if hc else fail('缺少参数')
    if name == 'qry_user_works_list':
        mine = [w for w in WORKS.values() if w['user'] == u['user_id'] and w['paid'] and eq(w['works_type'], p.get('works_type'))]
        mine.sort(key=lambda w: -int(w['id']))
        return ok(**page(p, [works_out(w) for w in mine], 'user_works_list'))
    if name == 'user_works_qry_single':
        w = WORKS.get(p.get('works_id'))
        return ok(user_works=works_out(w)) if w and w['user'] == u['user_id'] else fail('作品不存在')
    if name == 'user_works_delete':
        ids = [i for i in p.get('works_ids') or [] if i in WORKS and WORKS[i]['user'] == u['user_id']]
        for i in ids:
            del WORKS[i]
        return ok(total=len(ids)) if ids else fail('作品不存在')
    if name == 'pay_order_gen':
        return pay_order_gen(p, u)
    if name == 'video_works_upload':
        w = {'id': new_id(), 'user': u['user_id'], 'works_type': 2, 'works_name': '', 'synth_infos': [], 'synth_start': None,
             'paid': False, 'create_time': now(), 'video': h.body}
        WORKS[w['id']] = w
        return ok(works_id=w['id'], video_url=FILES + 'video/works/%s.mp4' % w['id'])
    if name in ('pay_order_detail', 'pay_order_coins_confirm'):
        o = ORDERS.get(p.get('pay_order_id'))
        if not o or o['user'] != u['user_id']:
            return fail('订单不存在')
        if name == 'pay_order_coins_confirm' and o['order_status'] != '1':
            if u['coins'] < o['coins_amount']:
                return dict(fail('声币余额不足，请先充值'), pay_order=order_out(o))
            u['coins'] -= o['coins_amount']
            paid(o, '1')
        return ok(pay_order=order_out(o))
    if name == 'pay_order_list':
        mine = [o for o in ORDERS.values() if o['user'] == u['user_id'] and eq(o['order_status'], p.get('order_status'))]
        mine.sort(key=lambda o: -int(o['id']))
        return ok(**page(p, [order_out(o) for o in mine], 'pay_orders'))
    if name in ('pay_order_prepayment', 'pay_order_prepayment_get'):
        o = ORDERS.get(p.get('target')) or RECHARGES.get(p.get('target'))  # a pay order or a recharge order
        if not o or o['user'] != u['user_id']:
            return fail('订单不存在')
        if o['order_status'] == '1':
            return fail('订单已支付')
        if name == 'pay_order_prepayment':
            o['pay_type'] = str(p.get('pay_type') or '')
            return ok()
        q = urllib.parse.urlencode({'order_no': o['order_no'], 'amount': o['real_amount'], 'redirect_url': p.get('app_url') or ''})
        return ok(mweb_url='http://m.voiceapp.example/h5pay?' + q)
    if name == 'pay_order_qry_message':
        o = next((o for o in ORDERS.values() if o['order_no'] == p.get('order_no')), None)
        return ok() if o and o['user'] == u['user_id'] else fail('订单不存在')
    if name == 'app_alipay_no':
        o = (ORDERS if str(p.get('order_type')) == '2' else RECHARGES).get(p.get('target_id'))
        if not o or o['user'] != u['user_id']:
            return fail('订单不存在')
        biz = json.dumps({'out_trade_no': p.get('out_trade_no') or o['order_no'], 'subject': p.get('subject') or '',
                          'body': p.get('body') or '', 'total_amount': o['real_amount']}, ensure_ascii=False)
        s = 'app_id=voiceapp&method=alipay.trade.app.pay&biz_content=' + urllib.parse.quote(biz)
        return ok(app_alipay_no=s + '&sign=' + hashlib.sha1(s.encode()).hexdigest())
    if name == 'recharge_template_list':
        return ok(**page(p, SEED['recharge_templates'], 'recharge_templates'))
    if name == 'recharge_order_gen':
        t = next((t for t in SEED['recharge_templates'] if t['id'] == p.get('recharge_template_id')), None)
        if not t:
            return fail('充值模板不存在')
        oid = new_id()
        o = RECHARGES[oid] = {'id': oid, 'order_no': 'R%s%s' % (time.strftime('%Y%m%d%H%M%S'), oid), 'order_status': '0',
                              'real_amount': t['real_amount'], 'coins': t['coins'], 'recharge_template_id': t['id'],
                              'pay_type': str(p.get('pay_type') or ''), 'user': u['user_id'], 'create_time': now()}
        return ok(recharge_order=recharge_out(o))
    if name == 'recharge_order_detail':
        o = RECHARGES.get(p.get('recharge_order_id'))
        return ok(recharge_order=recharge_out(o)) if o and o['user'] == u['user_id'] else fail('订单不存在')
    if name == 'recharge_order_list':
        mine = sorted((o for o in RECHARGES.values() if o['user'] == u['user_id']), key=lambda o: -int(o['id']))
        return ok(**page(p, [recharge_out(o) for o in mine], 'recharge_orders'))
    return fail('unknown request')


def banners(prog_id):
    return [dict({k: v for k, v in b.items() if k not in ('id', 'prog_id')}, img_url=FILES + 'img/banner/%s.png' % b['id'])
            for b in SEED['banners'] if str(b['prog_id']) == str(prog_id)]


def user_answer(u):
    return ok(user_info={k: u[k] for k in ('user_id', 'nickname', 'phone', 'poster')}, coins=u['coins'])


def pay_order_gen(p, u):
    speakers = p.get('pay_order_speakers') or []
    if p.get('video_tpl_id'):
        t = TPLS.get(p['video_tpl_id'])
        price = t and next((x for x in t['prices'] if str(x['level']) == str(p.get('level'))), None)
        if not price:
            return fail('价格不存在')
        total = price['real_amount']
        w = WORKS.get(p.get('works_id'))
        if not w or w['user'] != u['user_id']:
            texts = list({m['source']: m for m in t['materials'] if m['type'] in (1, 3)}.values())
            w = {'id': new_id(), 'user': u['user_id'], 'works_type': int(p.get('works_type') or 2), 'works_name': '',
                 'synth_infos': [{'speaker_no': m.get('anchor') or t['speaker_no'], 'speaking_text': m['original']} for m in texts],
                 'synth_start': None, 'paid': False, 'create_time': now()}
            WORKS[w['id']] = w
    else:
        w = WORKS.get(p.get('works_id'))
        if not w or w['user'] != u['user_id']:
            return fail('作品不存在')
        if not speakers:
            speakers = [{'speaker_id': i.get('speaker_no'), 'speaker_name': i.get('speaker_name'), 'content': i.get('speaking_text'),
                         'speed': i.get('speaking_rate')} for i in w['synth_infos']]
        total = 0
        for s in speakers:
            s['total_words'] = str(words(s.get('content')))
            s['real_amount'] = amount(unit_yuan(s.get('speaker_id'), int(s['total_words'])))
            s['speaker_poster'] = s.get('speaker_poster') or FILES + 'img/speaker/%s.png' % s.get('speaker_id')
            total += unit_yuan(s.get('speaker_id'), int(s['total_words']))
    w['works_name'] = p.get('order_name') or w['works_name'] or '作品' + w['id']
    discounts = []
    for d in CFG['discounts']:
        pay = math.ceil(total * d['rate'] * CFG['coins_per_yuan']) if d['pay_type'] == '1' else total * d['rate']
        discounts.append({'pay_type': d['pay_type'], 'desc_info': d['desc_info'], 'pay_amount': amount(pay)})
    oid = new_id()
    o = ORDERS[oid] = {'id': oid, 'order_no': 'P%s%s' % (time.strftime('%Y%m%d%H%M%S'), oid), 'order_name': w['works_name'],
                       'works_id': w['id'], 'real_amount': amount(total), 'order_status': '0', 'pay_type': str(p.get('pay_type') or ''),
                       'user': u['user_id'], 'create_time': now(), 'coins_amount': int(next(d['pay_amount'] for d in discounts if d['pay_type'] == '1'))}
    if total == 0:
        paid(o, '0')
    return ok(pay_order=order_out(o), pay_order_speakers=speakers, pay_discounts=discounts)


def paid(o, pay_type):
    o['order_status'] = '1'
    o['pay_type'] = pay_type
    w = WORKS.get(o['works_id'])
    if w:
        w['paid'] = True
    start_synth(o)


def test_path(path, p):
    if path == '/test/add_coins':
        uid = p.get('user_id') or (p.get('phone') and 'u' + hashlib.md5(str(p['phone']).encode()).hexdigest()[:8])
        if not uid and p.get('session_id'):
            sid = p['session_id']
            uid = SESSIONS.get(sid) or 's' + hashlib.md5(sid.encode()).hexdigest()[:8]
        u = user(uid or 'guest')
        u['coins'] += int(p.get('coins') or 0)
        return ok(user_id=u['user_id'], coins=u['coins'])
    if path == '/test/mark_paid':
        if p.get('recharge_order_id'):
            o = RECHARGES.get(p['recharge_order_id'])
            if not o:
                return fail('订单不存在')
            if o['order_status'] != '1':
                o['order_status'] = '1'
                user(o['user'])['coins'] += o['coins']
            return ok(recharge_order=recharge_out(o))
        o = ORDERS.get(p.get('pay_order_id')) or next((o for o in ORDERS.values() if o['order_no'] == p.get('order_no')), None)
        if not o:
            return fail('订单不存在')
        paid(o, o['pay_type'] if o['pay_type'] in ('2', '3') else '2')
        return ok(pay_order=order_out(o))
    return fail('unknown request')


# ---------------------------------------------------------------- generated files
def png(w, h, rgb):
    row = b'\x00' + bytes(rgb) * w
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))


def wav(pcm):
    return struct.pack('<4sI4s4sIHHIIHH4sI', b'RIFF', 36 + len(pcm), b'WAVE', b'fmt ', 16, 1, 1, RATE, RATE * 2, 2, 16,
                       b'data', len(pcm)) + pcm


def tone(freq, seconds, amp=6000):
    one = b''.join(struct.pack('<h', int(amp * math.sin(2 * math.pi * freq * i / RATE))) for i in range(RATE))
    n = int(seconds * RATE) * 2
    return (one * (n // len(one) + 1))[:n]


def silence(seconds):
    return b'\x00\x00' * int(seconds * RATE)


def speech(text, freq, rate=0, volume=0):
    """One syllable (tone, then a short gap) per character, silence for punctuation and pause tags."""
    syl = 0.25 / (1 + int(rate or 0) / 1000.0)
    voiced = tone(freq, syl * 0.8, int(6000 * (1 + int(volume or 0) / 1000.0))) + silence(syl * 0.2)
    out, pos = [], 0
    for m in list(TAG.finditer(text or '')) + [None]:
        for c in (text or '')[pos:m.start() if m else None]:
            out.append(silence(0.2) if c in PUNCT else b'' if c.isspace() else voiced)
        if m:
            out.append(silence(int(m.group(1)) / 1000.0) if m.group(1) else b'')
            pos = m.end()
    return b''.join(out)


def freq_of(no):
    s = SPEAKERS.get(no)
    return s['tone'] if s else 200 + int(hashlib.md5((no or '').encode()).hexdigest(), 16) % 200


PAGES = {'': '配音秀', 'help': '使用帮助', 'contact': '联系我们', 'activity': '活动'}
IMG_SIZES = {'speaker': (160, 160), 'user': (160, 160), 'works': (200, 200), 'banner': (720, 300), 'share': (120, 120)}


def file_bytes(path):
    """(content type, bytes) of a generated file, or None."""
    parts = path.strip('/').split('/')[1:]
    if len(parts) < 2:
        return None
    kind, name = parts[0], '/'.join(parts[1:])
    ident = os.path.splitext(parts[-1])[0]
    if kind == 'img' and len(parts) == 3:
        w, h = IMG_SIZES.get(parts[1], (320, 180))
        if parts[1] == 'template' and ident in TPLS:
            w, h = 360, TPLS[ident]['thumb_height']
        if parts[1] == 'material':
            m = mat_of(ident)
            w, h = (m['width'], m['height']) if m else (w, h)
        d = hashlib.md5(name.encode()).digest()
        return 'image/png', png(w, h, (d[0] // 2 + 64, d[1] // 2 + 64, d[2] // 2 + 64))
    if kind == 'audio' and len(parts) == 3:
        sub = parts[1]
        if sub == 'speaker' and ident in SPEAKERS:
            s = SPEAKERS[ident]
            return 'audio/wav', wav(speech('大家好，我是%s。' % s['speaker_name'], s['tone']))
        if sub == 'bgmusic' and ident in MUSIC:
            m = MUSIC[ident]
            return 'audio/wav', wav(tone(m['tone'], m['seconds'], 3000))
        if sub == 'works' and ident in SAMPLES:
            w = SAMPLES[ident]
            return 'audio/wav', wav(speech(w['works_text'], freq_of(w['speaker_no']), w['speaking_rate']))
        if sub == 'works' and ident in WORKS:
            infos = WORKS[ident]['synth_infos']
            return 'audio/wav', wav(b''.join(speech(i.get('speaking_text'), freq_of(i.get('speaker_no')), i.get('speaking_rate'),
                                                    i.get('speaking_volumn')) for i in infos))
    if kind == 'video' and parts[1] == 'works' and 'video' in WORKS.get(ident, {}):
        return 'video/mp4', WORKS[ident]['video']
    if kind == 'video' and len(parts) == 2 and name.endswith('.mp4'):
        return 'video/mp4', struct.pack('>I4s4sI4s4sI4s', 24, b'ftyp', b'isom', 512, b'isom', b'mp41', 8, b'mdat')
    if kind == 'material' and ident in TPLS:
        return 'application/zip', material_zip(TPLS[ident])
    if kind == 'font' and name.endswith('.ttf'):
        fonts = sorted(glob.glob('/usr/share/fonts/**/*.ttf', recursive=True), key=lambda f: (not f.endswith('/DejaVuSans.ttf'), f))
        if fonts:
            with open(fonts[0], 'rb') as f:
                return 'font/ttf', f.read()
    return None


def mat_of(ident):
    tid, _, idx = ident.partition('_')
    t = TPLS.get(tid)
    try:
        return t['materials'][int(idx.split('_')[0])]
    except (TypeError, ValueError, IndexError):
        return None


def material_zip(t):
    """config.txt (JSON: {"materials": [...], "poi": [...]}, image paths relative to the unpacked folder) plus the images."""
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as z:
        mats = materials(t, lambda name: 'images/' + name)
        z.writestr('config.txt', json.dumps({'id': t['id'], 'name': t['name'], 'materials': mats, 'poi': t.get('poi', [])},
                                            ensure_ascii=False, indent=1))
        for m in mats:
            for key in ('edit_ref', 'decoration'):
                if key in m:
                    z.writestr(m[key], file_bytes('/files/img/material/' + m[key][len('images/'):])[1])
    return buf.getvalue()


# ---------------------------------------------------------------- HTTP
class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        self.handle_any()

    def do_POST(self):
        self.handle_any()

    def do_HEAD(self):
        self.handle_any()

    def do_CONNECT(self):
        # https through the proxy: the tunnel's TLS ends here and the requests inside are served as plain ones
        self.send_response(200)
        self.end_headers()
        try:
            self.connection = TLS.wrap_socket(self.connection, server_side=True)
            self.rfile, self.wfile = self.connection.makefile('rb'), self.connection.makefile('wb')
            self.close_connection = False
            while not self.close_connection:
                self.handle_one_request()
        except OSError:
            self.close_connection = True

    def params(self, query):
        p = {k: v[0] for k, v in urllib.parse.parse_qs(query).items()}
        n = int(self.headers.get('Content-Length') or 0)
        self.body = self.rfile.read(n) if n else b''
        body = self.body.decode('utf-8', 'replace')
        if body.strip().startswith('{'):
            p.update(json.loads(body))
        elif body:
            p.update({k: v[0] for k, v in urllib.parse.parse_qs(body).items()})
        return p

    def handle_any(self):
        url = urllib.parse.urlsplit(self.path)
        path = url.path
        try:
            p = self.params(url.query)
        except ValueError:
            return self.send_json(fail('bad request body'), 400)
        if '/api-mobile/' in path:
            with LOCK:
                return self.send_json(api(path.rsplit('/', 1)[1], p, self))
        if path.startswith('/test/') and self.command == 'POST':
            with LOCK:
                return self.send_json(test_path(path, p))
        if path.rstrip('/').endswith('/tts'):
            return self.tts(p)
        if path == '/h5pay':
            page_ = '<html><body>订单 %s：请在微信中完成支付（%s元）</body></html>' % (p.get('order_no', ''), p.get('amount', ''))
            return self.send_data('text/html; charset=utf-8', page_.encode())
        if path.strip('/').split('/')[0] in PAGES:
            title = PAGES[path.strip('/').split('/')[0]]
            page_ = '<html><head><title>%s</title></head><body><h1>%s</h1><p>%s</p></body></html>' % (
                title, title, html.escape(urllib.parse.unquote(url.query)))
            return self.send_data('text/html; charset=utf-8', page_.encode())
        if path.startswith('/files/'):
            with LOCK:
                got = CACHE.get(path) if not path.startswith('/files/audio/works/') else None
            got = got or file_bytes(path)
            if got:
                with LOCK:
                    CACHE[path] = got
                return self.send_file(path, *got)
        self.send_data('text/plain', b'not found', 404)

    def tts(self, p):
        text = p.get('text') or ''
        if not TAG.sub('', text).strip() and not TAG.search(text):
            return self.send_json(fail('empty text'), 400)
        data = wav(speech(text, freq_of(p.get('speaker')), p.get('speed'), p.get('volume')))
        self.send_response(200)
        self.send_header('Content-Type', 'audio/wav')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        for i in range(0, len(data), 8192):
            self.wfile.write(data[i:i + 8192])
            self.wfile.flush()

    def send_file(self, path, ctype, data):
        rng = re.match(r'bytes=(\d*)-(\d*)', self.headers.get('Range') or '')
        if rng:
            start = int(rng.group(1) or 0)
            end = min(int(rng.group(2)) if rng.group(2) else len(data) - 1, len(data) - 1)
            if start >= len(data):
                return self.send_data(ctype, b'', 416, {'Content-Range': 'bytes */%d' % len(data)})
            return self.send_data(ctype, data[start:end + 1], 206, {'Content-Range': 'bytes %d-%d/%d' % (start, end, len(data))})
        if len(data) > BIG and not path.startswith('/files/audio/') and not path.startswith('/files/img/'):
            return self.send_data('text/plain', b'', 413, {'Content-Range': 'bytes */%d' % len(data)})
        self.send_data(ctype, data, 200, {'Accept-Ranges': 'bytes'})

    def send_json(self, obj, code=200):
        self.send_data('application/json; charset=utf-8', json.dumps(obj, ensure_ascii=False).encode('utf-8'), code)

    def send_data(self, ctype, data, code=200, headers=None):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(data)


def tls_context(cert):
    """Makes a self-signed certificate for m.voiceapp.example into cert; its key is kept only in the returned context."""
    os.makedirs(os.path.dirname(os.path.abspath(cert)), exist_ok=True)
    with tempfile.TemporaryDirectory() as tmp:
        key = os.path.join(tmp, 'key.pem')
        subprocess.run(['openssl', 'req', '-x509', '-newkey', 'ec', '-pkeyopt', 'ec_paramgen_curve:prime256v1', '-nodes',
                        '-days', '30', '-subj', '/CN=m.voiceapp.example', '-addext', 'subjectAltName=DNS:m.voiceapp.example',
                        '-keyout', key, '-out', cert], check=True, capture_output=True)
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        ctx.load_cert_chain(cert, key)
    return ctx


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18089
    TLS = tls_context(sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, '..', '..', 'target', 'api-stand-in.pem'))
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
