#!/usr/bin/env python3
"""Stand-in for the queue server (the real one can't be had here): its sign-in API and a file server.

POST /line/LineApi.login with {"username", "password", "client_type"} checks the accounts file and
answers {"code":0,"data":{...}} with that account's device config and a token made for this sign-in,
or {"code":1,"msg":"账号或密码错误"}. Any GET serves a file from FILES_DIR (version file, APK, audio).

Usage: python3 stubs/login_server.py PORT FILES_DIR [ACCOUNTS_JSON]   (default: stubs/accounts.json)
"""
import json
import os
import secrets
import sys
from functools import partial
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer

port, files = int(sys.argv[1]), sys.argv[2]
accounts_file = sys.argv[3] if len(sys.argv) > 3 else os.path.join(os.path.dirname(__file__), 'accounts.json')


class Handler(SimpleHTTPRequestHandler):
    def do_POST(self):
        if self.path != '/line/LineApi.login':
            return self.send_error(404)
        try:
            request = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))))
        except ValueError:
            return self.reply({'code': 2, 'msg': '请求格式错误'})
        with open(accounts_file, encoding='utf-8') as f:
            account = json.load(f).get(request.get('username'))
        if account is None or account['password'] != request.get('password'):
            return self.reply({'code': 1, 'msg': '账号或密码错误'})
        self.reply({'code': 0, 'msg': 'ok', 'data': dict(account['device'], token=secrets.token_hex(16))})

    def reply(self, answer):
        body = json.dumps(answer, ensure_ascii=False).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


ThreadingHTTPServer(('127.0.0.1', port), partial(Handler, directory=files)).serve_forever()
